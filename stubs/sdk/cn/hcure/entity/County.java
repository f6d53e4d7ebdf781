// Stand-in for the area data classes (cn.hcure.entity) that ChooseCityDialog reads: a county or
// district (key "name").
package cn.hcure.entity;

public class County {
	private String name;

	public String getName() {
		return name;
	}
}
