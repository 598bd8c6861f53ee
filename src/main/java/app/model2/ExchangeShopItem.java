/*
 * Holds one shop item's id, name, icon, description and price, and toString gives a one-line form
 * for logs. icon has a setter but no getter here.
 */
package app.model2;

public class ExchangeShopItem {
    public long itemId;
    public String name;
    public String icon;
    public String description;
    public long price;

    public String getDescription() {
        return this.description;
    }

    public long getItemId() {
        return this.itemId;
    }

    public String getName() {
        return this.name;
    }

    public long getPrice() {
        return this.price;
    }

    public void setDescription(String str) {
        this.description = str;
    }

    public void setIcon(String str) {
        this.icon = str;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ExchangeShopItemBean{id=");
        sb.append(this.itemId);
        sb.append(", name='");
        sb.append(this.name);
        sb.append('\'');
        sb.append(", icon='");
        sb.append(this.icon);
        sb.append('\'');
        sb.append(", desc='");
        sb.append(this.description);
        sb.append('\'');
        sb.append(", price=");
        sb.append(this.price);
        sb.append('}');
        return sb.toString();
    }
}
