/*
 * Lists the export choices, each with a display label, short tag, description, file extension and
 * MIME type; the constructor only stores those five strings.
 */
package app.core;

public enum ExportFormat {
    /**
     * CARD and IMAGE share the png extension and image/png type, so only the constant or its tag
     * tells them apart.
     */
    CARD("Result card", "CARD", "One 1080 × 1350 picture to post: average FPS, the whole game, heat and power", "png", "image/png"),
    PDF("PDF report", "PDF", "The whole report on white A4 pages, ready to send or print", "pdf", "application/pdf"),
    IMAGE("Image", "IMG", "One long picture of the whole report, in the look you're using", "png", "image/png"),
    CSV("CSV data", "CSV", "Every second as a table, for Excel or Google Sheets", "csv", "text/csv");

    public final String label;
    public final String tag;
    public final String description;
    /**
     * File type.
     */
    public final String extension;
    /**
     * MIME code.
     */
    public final String mimeType;

    ExportFormat(String label, String tag, String description, String extension, String mimeType) {
        this.label = label;
        this.tag = tag;
        this.description = description;
        this.extension = extension;
        this.mimeType = mimeType;
    }
}
