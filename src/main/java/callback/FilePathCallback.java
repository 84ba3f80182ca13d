/*
 * Receives one chosen file path as a plain string.
 */
package callback;

public interface FilePathCallback {
    void onFilePathSelected(String filePath);
}
