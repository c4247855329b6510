package utils;

/**
 * Placeholder kept by the list adapters, which load their images with AQuery. Creating one has no
 * side effects.
 */
public class ImageDownloader {

	public ImageDownloader() {
	}
}
