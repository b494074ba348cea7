package app.booking;

import app.model.BaseItem;

/**
 * The password is always the empty string.
 */
public class Product extends BaseItem {
    public Product(String firstName, String lastName, String email, String phone) {
        super(firstName, lastName, email, phone, "");
    }
}
