// Stands in for Google Play services' Person: display name and picture of the signed-in account.
package com.google.android.gms.plus.model.people;

public class Person {

	final String displayName;
	final Image image;

	public Person(String displayName, String imageUrl) {
		this.displayName = displayName;
		this.image = new Image(imageUrl);
	}

	public String getDisplayName() {
		return displayName;
	}

	public Image getImage() {
		return image;
	}

	public static class Image {

		final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

	}

}
