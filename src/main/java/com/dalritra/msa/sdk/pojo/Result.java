/*
 * Mutable bean with type, id and name strings behind plain getters and setters; the fields start
 * null and nothing is validated.
 */
package com.dalritra.msa.sdk.pojo;

public class Result {
	private String type;
	private String id;
	private String name;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
