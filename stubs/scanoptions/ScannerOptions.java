/* Stand-in for ML Kit's GmsDocumentScannerOptions: the builder's settings, fixed. */
package scanoptions;

public final class ScannerOptions {
    public final boolean galleryImportAllowed;
    public final int pageLimit;
    public final int[] resultFormats;
    public final boolean allFeaturesByDefault;
    public final boolean filterAllowed;
    public final boolean shadowRemovalAllowed;
    public final boolean stainRemovalAllowed;

    public ScannerOptions(ScannerOptionsBuilder b) {
        galleryImportAllowed = b.galleryImportAllowed;
        pageLimit = b.pageLimit;
        resultFormats = b.resultFormats;
        allFeaturesByDefault = b.allFeaturesByDefault;
        filterAllowed = b.filterAllowed;
        shadowRemovalAllowed = b.shadowRemovalAllowed;
        stainRemovalAllowed = b.stainRemovalAllowed;
    }
}
