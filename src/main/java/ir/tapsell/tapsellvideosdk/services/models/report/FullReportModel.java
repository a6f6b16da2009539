package ir.tapsell.tapsellvideosdk.services.models.report;

import java.util.List;

/**
 * The phone state InitThread reports: the installed packages.
 */
public class FullReportModel {

    /**
     * Package names only, in the order the package manager listed them.
     */
    private List<String> installedPackages;

    public FullReportModel(List<String> installedPackages) {
        this.installedPackages = installedPackages;
    }
}
