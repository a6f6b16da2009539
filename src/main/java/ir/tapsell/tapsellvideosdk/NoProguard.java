package ir.tapsell.tapsellvideosdk;

/**
 * Marks classes whose names must survive code shrinking, as Unity calls them by name.
 */
public interface NoProguard {
}
