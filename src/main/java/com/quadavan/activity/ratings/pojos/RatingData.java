package com.quadavan.activity.ratings.pojos;

import java.io.Serializable;

/** A ratings activity's content; no screen shows ratings yet. */
public class RatingData implements Serializable {
}
