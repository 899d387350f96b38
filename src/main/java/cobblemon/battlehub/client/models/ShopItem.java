package cobblemon.battlehub.client.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain field holder for one shop entry. Nothing here checks ranges or consistency, for example of
 * discount or purchase counts.
 */
public class ShopItem {
    public String id;
    public String name;
    public String type;
    public double price;
    public int discount;
    public String currency;
    public String currencyName;

    public String currencyType = "";
    /**
     * Text listing the currencyType values 'item' and 'impactor'. Nothing here checks currencyType
     * against it.
     */
    public String CurrencyTypes_TIPS = "'item', 'impactor'";

    // Used for item payment
    public String currencyItem = "";

    public boolean featured;
    public String description = "";
    public int maxPurchases = 0;
    public int currentPurchases = 0;
    public List<String> imageUrls = new ArrayList<>();
    public List<String> includedItems = new ArrayList<>();

    public float scale;
    public int offsetX = 0;
    public int offsetY = 0;
    public boolean hasBorder = false;
    public int borderWidth = 1;
    public int width;
    public int height;
}
