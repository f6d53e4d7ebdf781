// Stand-in for the area data classes (cn.hcure.entity) that ChooseCityDialog reads: a city and
// its counties or districts (keys "city", "cityList").
package cn.hcure.entity;

import java.util.List;

public class City {
	private String city;
	private List<County> cityList;

	public String getCity() {
		return city;
	}

	public List<County> getCityList() {
		return cityList;
	}
}
