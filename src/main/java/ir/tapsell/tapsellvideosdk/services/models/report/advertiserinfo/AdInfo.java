package ir.tapsell.tapsellvideosdk.services.models.report.advertiserinfo;

/**
 * Advertiser details kept by SharedPrefrencesHandler.
 */
public class AdInfo {
}
