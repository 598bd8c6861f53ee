/*
 * Holds a list of product items, each with a position, name, icon and price. getProducts returns
 * the same list reference that setProducts stored, and it stays null until set. price is a double,
 * so summing prices can pick up binary rounding: for example, 0.1 + 0.2 gives 0.30000000000000004.
 */
package app.model2;

import java.util.List;

public class ProductList {
    public List<ProductItem> products;

    public List<ProductItem> getProducts() {
        return this.products;
    }

    public void setProducts(List<ProductItem> list) {
        this.products = list;
    }

    public static class ProductItem {
        public int position;
        public String name;
        public String icon;
        public double price;

        public double getPrice() {
            return this.price;
        }

        public String getName() {
            return this.name;
        }

        public String getIcon() {
            return this.icon;
        }

        public int getPosition() {
            return this.position;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setName(String str) {
            this.name = str;
        }

        public void setIcon(String str) {
            this.icon = str;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
