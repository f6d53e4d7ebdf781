/*
 * Holds share data: a title, content text, a link, an int image value and an image URL, all public
 * and set once by the constructor.
 */
package com.zendatra.healthy.entity;

public class SharedEntity {
	public	 String  sharedTitle;
		public String  sharedContent;
		public String  sharedUrl;
		public int image;
		public String imageUrl;
		public SharedEntity(String tile,String Content,String Url,int image,String imString){
		this.sharedTitle=tile;
		this.sharedContent=Content;
		this.sharedUrl=Url;
		this.image=image;
		this.imageUrl=imString;
		}
	
}
