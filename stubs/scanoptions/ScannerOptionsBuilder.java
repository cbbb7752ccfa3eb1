/* Stand-in for ML Kit's GmsDocumentScannerOptions.Builder: the settings the app fills in. */
package scanoptions;

public final class ScannerOptionsBuilder {
    public boolean galleryImportAllowed;
    public int pageLimit;
    public int[] resultFormats;
    public boolean allFeaturesByDefault;
    public boolean filterAllowed;
    public boolean shadowRemovalAllowed;
    public boolean stainRemovalAllowed;
}
