package hotspot.hotspotvpn.model;

/**
 * The answer of getenjoyurl. No screen reads its fields yet.
 */
public class ShareContentModel {
}
