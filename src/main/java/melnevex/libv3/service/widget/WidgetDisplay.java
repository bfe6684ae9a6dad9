/*
 * The two values a book item view needs from any widget entry.
 */
package melnevex.libv3.service.widget;

/**
 * What a book item view shows of a widget entry: its title and cover image URL.
 */
public interface WidgetDisplay {

    String getTitle();

    String getImageUrl();
}
