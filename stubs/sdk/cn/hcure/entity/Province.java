// Stand-in for the area data classes (cn.hcure.entity) that ChooseCityDialog reads: a province
// and its cities (keys "province", "cityList").
package cn.hcure.entity;

import java.util.List;

public class Province {
	private String province;
	private List<City> cityList;

	public String getProvince() {
		return province;
	}

	public List<City> getCityList() {
		return cityList;
	}
}
