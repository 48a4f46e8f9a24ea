/*
 * Holds a product's id, name and creation time, set either from the name alone or from the JSON
 * keys "sl", "product" and "createtime".
 */
package pojo;

import org.json.JSONObject;

import utils.AppException;
import utils.StaticMethods;

public class ProductModel {
	private String id = "";
	private String product = "";
	private String createdat = "";

	public ProductModel() {
	}

	public ProductModel(String product) {
		this.product = product;
	}

	public ProductModel(JSONObject dataObject) {
		// A failed read leaves the remaining fields empty.
		try {
			id = StaticMethods.getString("sl", dataObject);
			product = StaticMethods.getString("product", dataObject);
			createdat = StaticMethods.getString("createtime", dataObject);
		} catch (Exception e) {
			AppException.Print(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getProduct() {
		return product;
	}

	public String getCreatedat() {
		return createdat;
	}

}
