/*
 * Location record with code, name, address, city, state and coordinates; only name can change
 * after construction, through setName.
 */
package app.booking;

public class Place {
    private String address;
    private String city;
    private String code;
    private double latitude;
    private double longitude;
    private String name;
    private String state;

    /**
     * Parameters run latitude then longitude, and each is stored to its own field.
     */
    public Place(String code, String name, String address, String city, String state, double latitude, double longitude) {
        this.code = code;
        this.name = name;
        this.address = address;
        this.city = city;
        this.state = state;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Leaves code null and both coordinates at 0.0, so a missing coordinate can't be told from a
     * real 0.0.
     */
    public Place(String name, String address, String city, String state) {
        this.name = name;
        this.address = address;
        this.city = city;
        this.state = state;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return this.address;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getCode() {
        return this.code;
    }

    public String getCity() {
        return this.city;
    }

    public String getState() {
        return this.state;
    }
}
