package constants;

public final class ResourceConstants {
    public static final String DEFAULT_TEXT = "";

    private ResourceConstants() {
    }
}
