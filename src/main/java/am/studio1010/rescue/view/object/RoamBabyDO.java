/*
 * Holds one stray for the list. Its id is what the main screen passes to RoamBabyActivity as the
 * "id" extra, and every value is a plain string set and read without checks.
 */
package am.studio1010.rescue.view.object;

public class RoamBabyDO {
	private String id;
	private String findTime;
	private String address;
	/**
	 * The URL of the photo.
	 */
	private String header;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFindTime() {
		return findTime;
	}

	public void setFindTime(String findTime) {
		this.findTime = findTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
