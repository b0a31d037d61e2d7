/*
 * Parses one server JSON object into an app entry in a fixed order. The identity keys come first,
 * then a local package lookup when a context is given. Next comes the optional
 * reviewed_application block with its features and purchase links, then the optional
 * scraped_application block. Because reading stops at the first bad key, the fields that are set
 * show how far parsing got.
 */
package com.mibetro.sandbox.data;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Entry built from one server JSON object. toString hands back that exact text, so an entry can be
 * rebuilt by parsing it again.
 */
public final class AppInfo extends AppEntry {

    /**
     * True once scraped_application is present, even if it holds none of the inner keys.
     */
    public boolean hasScrapedDetails;
    
    public boolean sponsored = false;
    public String appId;
    public String slug;
    public String iconUrl;
    public String[] purchaseUrls;
    public String coolText;
    public String droolText;
    public boolean goodForEveryone = false;
    public boolean goodForRoadTrip = false;
    public boolean requiresMembership = false;
    public boolean goodForSocialNetworking = false;
    public boolean educational = false;
    public boolean reviewed;
    public boolean hasPurchaseLinks = false;
    private String[] purchaseStores;
    public String[] purchasePrices;
    /**
     * Read with getInt, which truncates a fractional value: a rating of 4.7 is stored as 4.
     * avg_rating is kept separately as a double.
     */
    public int rating;
    private double averageRating;
    private boolean familyFriendly = false; 
    public String developerCompany;
    public String descriptionHtml;
    private String youtubeUrl;
    public String[] screenshotUrls;
    private String rawJson;

    /**
     * Here descriptionHtml starts empty, while the JSON constructor leaves it null unless
     * scraped_application is present.
     */
    public AppInfo() {
        super();
        reviewed = false;
        hasScrapedDetails = false;
        sponsored = false;
        descriptionHtml = "";
    }

    /**
     * Parses json into fields. A JSONException stops parsing and is swallowed, so every field
     * after the failing key keeps its default: false flags, null arrays. NameNotFoundException can
     * only come from the package lookup, which needs a non-null context.
     */
    public AppInfo(Context context, String json) throws PackageManager.NameNotFoundException {
        super();
        try {
            JSONTokener jsonTokener = new JSONTokener(json);
            // Text that parses as an array or a plain value fails this cast with
            // ClassCastException, which is not a JSONException and so leaves the constructor.
            JSONObject jObj = (JSONObject) jsonTokener.nextValue();
            // rawJson is set only after the text parsed as an object, so toString gives null for
            // input that fails here.
            rawJson = json;
            // These four keys are required, in this order. Example: with icon_s3_url missing,
            // appId, packageName and label are set, but slug, icon, review and scraped fields keep
            // their defaults.
            appId = jObj.getString("id");
            packageName = jObj.getString("package_name");
            label = jObj.getString("name");
            iconUrl = jObj.getString("icon_s3_url");
            // optString gives packageName when slug is absent.
            slug = jObj.optString("slug", packageName);
            // With a null context, as the String-only constructor passes, no icon or launch intent
            // is looked up and both stay null.
            if (context != null) {
            	PackageManager packageManager = context.getPackageManager();
            	// An app that is not installed makes getApplicationInfo throw
            	// NameNotFoundException, which is declared rather than caught, so no entry is
            	// built.
            	icon = packageManager.getApplicationInfo(packageName, 0).loadIcon(packageManager);
            	intent = packageManager.getLaunchIntentForPackage(packageName);
            } else {
            	icon = null;
            	intent = null;
            }
            // reviewed becomes true only when reviewed_application is present, non-null and has
            // is_valid true. Otherwise rating, the cool and drool texts and the purchase arrays
            // stay unset.
            if (jObj.has("reviewed_application")) {
                // isNull is checked because has is true for an explicit JSON null.
                if (!jObj.isNull("reviewed_application")) {
                    JSONObject reviewedApp = jObj.getJSONObject("reviewed_application");
                    if (reviewedApp.has("is_valid")) {
                        // is_valid false or missing leaves the entry unreviewed even when the rest
                        // of the block is complete.
                        if (reviewedApp.getBoolean("is_valid")) {
                            reviewed = true;
                            // reviewed is already true when these reads run. A reply missing cool
                            // ends with reviewed true and rating and averageRating set, while
                            // coolText, droolText and the feature flags keep their defaults.
                            rating = reviewedApp.getInt("rating");
                            averageRating = reviewedApp.getDouble("avg_rating");
                            coolText = reviewedApp.getString("cool");
                            droolText = reviewedApp.getString("drool");
                            JSONArray featureListing = reviewedApp.getJSONArray("features");
                            // Ids not listed below are ignored. A repeated id just sets the same
                            // flag again.
                            for (int i = 0; i < featureListing.length(); i++) {
                                // Each feature must be an object with an id; the first one without
                                // stops parsing at that point.
                                String featureId = featureListing.getJSONObject(i).getString("id"); 
                                if (featureId.equals("4da885308b61464f69000011")) {
                                    goodForEveryone = true;
                                } else if (featureId.equals("4da885658b61464f69000020")) {
                                    goodForRoadTrip = true;
                                } else if (featureId.equals("4da885ce8b61464f6900003b")) {
                                    requiresMembership = true;
                                } else if (featureId.equals("4da885f28b61464f69000047")) {
                                    goodForSocialNetworking = true;
                                } else if (featureId.equals("4dd6a6d68b6146413f000008")) {
                                    educational = true;
                                } else if (featureId.equals("4dc2e4bd8b614666e1000004")) {
                                    familyFriendly = true;
                                }
                            }
                            // The three purchase arrays are parallel: index i of each describes
                            // the same link. An empty purchase_links leaves zero-length arrays and
                            // hasPurchaseLinks false, since readers use entry 0.
                            if (reviewedApp.has("purchase_links")) {
                                // A purchase link missing url, store or price stops parsing with
                                // the arrays partly filled and hasPurchaseLinks already set.
                                JSONArray purchaseLinks = reviewedApp.getJSONArray("purchase_links");
                                hasPurchaseLinks = purchaseLinks.length() > 0;
                                purchaseUrls = new String[purchaseLinks.length()];
                                purchaseStores = new String[purchaseLinks.length()];
                                purchasePrices = new String[purchaseLinks.length()];
                                for (int i = 0; i < purchaseLinks.length(); i++) {
                                    JSONObject purchase = (JSONObject) purchaseLinks.get(i);
                                    purchaseUrls[i] = purchase.getString("url");
                                    purchaseStores[i] = purchase.getString("store");
                                    // Prices are kept as Double.toString text: 0 becomes "0.0" and
                                    // 1.99 stays "1.99". Callers test for "0.0" to mean free.
                                    purchasePrices[i] = Double.toString(purchase.getDouble("price"));
                                }
                            }
                        }
                    }
                }
            } 
            if (jObj.has("scraped_application")) {
                // A JSON null here makes getJSONObject throw, so parsing stops and
                // hasScrapedDetails stays false.
                JSONObject scrapedApp = jObj.getJSONObject("scraped_application");
                hasScrapedDetails = true;
                if (scrapedApp.has("html_description")) {
                    descriptionHtml = scrapedApp.getString("html_description");
                } else {
                    // A block without html_description gives empty text, not null.
                    descriptionHtml = "";
                }
                // A developer object without company leaves developerCompany null.
                if (scrapedApp.has("developer")) {
                    JSONObject developer = scrapedApp.getJSONObject("developer");
                    if (developer.has("company")) {
                        // Upper-cased with the default locale.
                        developerCompany = developer.getString("company").toUpperCase();
                    }
                }
                if (scrapedApp.has("youtube")) {
                    youtubeUrl = scrapedApp.getString("youtube");
                }
                if (scrapedApp.has("screenshots")) {
                    JSONArray screenshots = scrapedApp.getJSONArray("screenshots");
                    // An empty screenshots array gives a zero-length array, unlike an absent key.
                    screenshotUrls = new String[screenshots.length()];
                    for (int i = 0; i < screenshots.length(); i++) {
                        // getString converts non-string items, so a number in screenshots becomes
                        // its text.
                        screenshotUrls[i] = screenshots.getString(i);
                    }
                } else {
                    // Absent screenshots give null, not an empty array, so readers must check for
                    // null.
                    screenshotUrls = null;
                }
            }
        } catch (JSONException e) {
            // malformed data leaves the fields parsed so far
        }
    }
    
    /**
     * Same as passing a null context, so the package lookup never runs.
     */
    public AppInfo(String json) throws PackageManager.NameNotFoundException {
    	this(null, json);
    }

    /**
     * The JSON this entry was parsed from. It is null for the no-argument constructor and for text
     * that did not parse as an object.
     */
    @Override
    public final String toString() {
        return rawJson;
    }

}
