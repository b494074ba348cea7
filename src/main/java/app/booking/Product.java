package app.booking;

import app.model.BaseItem;

/**
 * The note is always the empty string.
 */
public class Product extends BaseItem {
    public Product(String code, String label, String summary, String detail) {
        super(code, label, summary, detail, "");
    }
}
