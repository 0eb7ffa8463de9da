package app.rendition;

/**
 * A menu the viewer picks a rendition from.
 */
public interface RenditionPicker {
}
