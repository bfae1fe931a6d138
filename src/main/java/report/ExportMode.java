/*
 * Enumerates three export modes: None, General and PDF.
 */
package report;

public enum ExportMode {
    None,
    General,
    PDF
}
