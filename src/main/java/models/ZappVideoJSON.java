/*
 * Holds four strings for one video. Only the four-argument constructor sets them, and getters read
 * them. With no setters, an object built with the empty constructor keeps all four null.
 */
package models;

/**
 * One video of a Zapp channel.
 */
public class ZappVideoJSON {

	private String titulo;
	private String descripcion;
	private String urlVideo;
	private String urlThumbnail;

	public ZappVideoJSON() {
	}

	public ZappVideoJSON(String titulo, String descripcion, String urlVideo, String urlThumbnail) {
		this.titulo = titulo;
		this.descripcion = descripcion;
		this.urlVideo = urlVideo;
		this.urlThumbnail = urlThumbnail;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getUrlVideo() {
		return urlVideo;
	}

	public String getUrlThumbnail() {
		return urlThumbnail;
	}
}
