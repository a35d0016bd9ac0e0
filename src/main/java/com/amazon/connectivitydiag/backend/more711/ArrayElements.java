/*
 * Defines a one-constant enum whose ordinals index the display slots UpdaterThread fills, each
 * constant carrying a title string.
 */
package com.amazon.connectivitydiag.backend.more711;

public final class ArrayElements
{
    public enum MoreData
    {
        THROUGHPUT_STATS("Throughput:");

        public final String mTitle;

        MoreData()
        {
            mTitle = "";
        }

        MoreData(final String title)
        {
            mTitle = title;
        }

        public String getTitle()
        {
            return mTitle;
        }

    }

}
