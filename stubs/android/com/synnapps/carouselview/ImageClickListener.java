// Stand-in for CarouselView (com.synnapps:carouselview, not served) ImageClickListener.
package com.synnapps.carouselview;

public interface ImageClickListener {
    void onClick(int position);
}
