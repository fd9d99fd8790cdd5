package com.bravilin.utils.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface that allows the setting of the Loading Views. You can call these
 * methods to change various parts of the View.
 */
public interface ILoadingLayout {

    /**
     * Sets the Loading Message that is shown while pulling.
     *
     * @param label - Label to set

     */
    public void setPullLabel(CharSequence label);


    /**
     * Sets the Loading Message that is shown whilst the View is Refreshing.
     *
     * @param label - Label to set

     */
    public void setRefreshingLabel(CharSequence label);

    /**
     * Sets the Loading Message that is shown before release.
     *
     * @param label - Label to set

     */
    public void setReleaseLabel(CharSequence label);

    /**
     * Sets the text typeface of all the labels in this Layout.
     *
     * @param typeFace - typeface to use
     */
    public void setTextTypeface(Typeface typeFace);
    /**
     * Sets the Drawable to be used as the Loading Drawable in this Layout.
     *
     * @param imageDrawable - Drawable to use
     */
    public void setLoadingDrawable(Drawable imageDrawable);

    /**
     * Sets the last updated time of all the labels in this Layout.
     *
     * @param label - Label to set
     */
    public void setLastUpdatedLabel(CharSequence label);
}
