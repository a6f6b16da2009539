/*
 * Holds one row of the package table. AdDatabase fills and reads the package-private fields
 * directly, while code outside the package uses the getters and setters. id, createdAt and
 * prizeEnable have no setter, so code outside the package cannot set them.
 */
package com.dallero.sdk.storage;

public class PackageRecord {

    /**
     * Filled from the table's ID column when a row is read back. insertPackage ignores it, and the
     * mark and delete methods take it as their key.
     */
    int id;
    int advId;
    int multimediaId;
    /**
     * Stored in the INTEGER DATE column. deleteStalePackages subtracts it from currentDate to
     * judge age.
     */
    int date;
    /**
     * This flag and the three after it are expected to be 0 or 1, the only values the SQL filters
     * test.
     */
    int installed;
    int installSent;
    int removed;
    int removeSent;
    String packageName;
    int bid;
    /**
     * This must use the "dd/M/yyyy HH:mm:ss" pattern that removeExpiredPackages parses. A null
     * value or another format sends that row to the deleteStalePackages fallback.
     */
    String createdAt;
    /**
     * Written and read as an int. AdDatabase stores it, but no query filters on it.
     */
    int prizeEnable;

    public int getId() {
        return id;
    }

    public void setMultimediaId(int multimediaId) {
        this.multimediaId = multimediaId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAdvId(int advId) {
        this.advId = advId;
    }

    public int getMultimediaId() {
        return multimediaId;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getAdvId() {
        return advId;
    }

    public void setInstalled(int installed) {
        this.installed = installed;
    }

    public int getPrizeEnable() {return prizeEnable;}

    public void setInstallSent(int installSent) {
        this.installSent = installSent;
    }

    public int getDate() {
        return date;
    }

    public void setRemoved(int removed) {
        this.removed = removed;
    }

    public int getInstalled() {
        return installed;
    }

    public void setRemoveSent(int removeSent) {
        this.removeSent = removeSent;
    }

    public int getInstallSent() {
        return installSent;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public int getBid() {
        return bid;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    @Override
    public String toString() {
        return "PackageTableItem{" +
                "id=" + id +
                ", packageName='" + packageName + '\'' +
                ", created_at='" + createdAt + '\'' +
                ", advId=" + advId +
                ", multimediaId=" + multimediaId +
                ", prizeEnable=" + prizeEnable +
                ", date=" + date +
                ", bid=" + bid +
                ", isSent=" + installSent +
                ", isInstalled=" + installed +
                ", isRemoved=" + removed +
                ", isRemoveSent=" + removeSent +
                '}';
    }
}
