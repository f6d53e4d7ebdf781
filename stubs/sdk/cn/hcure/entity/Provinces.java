// Stand-in for the area data classes (cn.hcure.entity) that ChooseCityDialog reads: every
// province, read by Gson from the areas file (key "provinces").
package cn.hcure.entity;

import java.util.List;

public class Provinces {
	private List<Province> provinces;

	public List<Province> getProvinces() {
		return provinces;
	}
}
