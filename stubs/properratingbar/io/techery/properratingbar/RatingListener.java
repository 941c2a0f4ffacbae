package io.techery.properratingbar;

/**
 * Stand-in for ProperRatingBar's RatingListener (not served by a registry): told when the user
 * picks a rating.
 */
public interface RatingListener {
    void onRatePicked(ProperRatingBar ratingBar);
}
