/*
 * Lists existing products, creates new ones and deletes them. The product names come from
 * BranchProductHandler and feed a RecyclerView adapter. Creating a product goes through an
 * internet check, name validation and a confirmation dialog before CreateProduct sends the
 * request. Deleting starts from a row's delete button, shows a confirmation and then calls
 * DeleteProduct. After either succeeds, the handler's product list is cleared and requested again,
 * and the adapter is refreshed before a success dialog shows.
 */
package com.cv.ProfitmartLms.xFragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cv.ProfitmartLms.R;
import com.cv.ProfitmartLms.xActivities.BaseActivity;
import com.cv.ProfitmartLms.xHandlers.BranchProductHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import pojo.ProductModel;

import retrofit.ApiRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppException;
import utils.StaticMethods;
import utils.UserSession;

import xCustomViews.CustomAlertDialog;
import xCustomViews.clearableedittext.ClearableEditText;

public class CreateProductFragment extends BaseFragment {

	private ClearableEditText productName;
	private RecyclerView recyclerView;

	public static final CreateProductFragment newInstance() {
		return new CreateProductFragment();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.create_product_screen;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		productName = view.findViewById(R.id.productName);
		recyclerView = view.findViewById(R.id.recyclerView);
		// The adapter starts empty and fills once BranchProductHandler delivers the product names
		// below.
		recyclerView.setAdapter(new ProductsAdapter());

		view.findViewById(R.id.createProduct).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked before validation, so with no internet the name is not
				// validated and nothing is sent.
				if (!StaticMethods.isInternetAvl()) {
					getBaseActivity().showMsgDialog("No Internet","Check your internet connection and try again", false);
					return;
				}else if (isValidateSubmit()) {
					openConfirmationPopup();
				}
			}
		});

		// The callback receives the product names as strings and replaces the adapter's contents.
		BranchProductHandler.getProducts(productModels -> ((ProductsAdapter) recyclerView.getAdapter()).refreshAdapter(productModels));

	}

	/**
	 * Checks the trimmed name: an empty name is rejected, and so is one under four characters. For
	 * example, "  abc " trims to "abc" (3 characters) and fails, while "Gold" (4) passes.
	 */
	private boolean isValidateSubmit() {
		if (TextUtils.isEmpty(productName.getText().toString().trim())) {
			getBaseActivity().showMsgDialog("Please enter Product Name");
			return false;
		}else if (productName.getText().toString().trim().length() < 4) {
			getBaseActivity().showMsgDialog("Product name seems too small.");
			return false;
		}
		return true;
	}

	private void openConfirmationPopup() {
		getBaseActivity().hidesoftKeyBoard();
		BaseActivity activity = (BaseActivity) BaseActivity.getLatestContext();
		CustomAlertDialog dialog = new CustomAlertDialog(activity);
		dialog.setHeader("Product Creation");
		// The body shows the field text as typed, untrimmed, while CreateProduct sends the trimmed
		// value.
		dialog.setBody("Are you sure you want to create the product " + productName.getText() + "?");
		dialog.setCenterIcon(R.drawable.ic_question);
		// Confirming closes the dialog first and then starts the request.
		dialog.setPositiveBtn(v -> {
			dialog.dismiss();
			CreateProduct();
		});
		dialog.showDialog("Create", "Cancel");
	}

	public void CreateProduct() {
		try {
			// The progress dialog shows before the request is enqueued and is dismissed in both
			// callbacks, whatever the outcome.
			final ProgressDialog pdialog = new ProgressDialog(BaseActivity.getLatestContext());
			pdialog.show();
			JSONObject jObj = new JSONObject();
			jObj.put("product", productName.getText().toString().trim());
			// adminid is the signed-in user's id from UserSession.
			jObj.put("adminid", UserSession.getLrm().getUserId());
			ApiRepository.createProduct(jObj).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					/**
					 * Check Response Status
					 */
					try {
						if (pdialog!=null) pdialog.dismiss();
						if (response.isSuccessful()) {
							String rawData = response.body().string();
							JSONObject jRoot = new JSONObject(rawData);
							String status = StaticMethods.getString("status", jRoot);
							if (status.equalsIgnoreCase("success")) {
								// On success the field is cleared, the handler's list is cleared
								// and requested again, the adapter is refreshed from the result,
								// and the success dialog opens.
								productName.setText("");
								BranchProductHandler.clearProducts();
								BranchProductHandler.getProducts(productModels -> ((ProductsAdapter) recyclerView.getAdapter()).refreshAdapter(productModels));
								openSuccessPopup();
							}else {
								// A failed status shows the server's msg field as the dialog text.
								BaseActivity.getActivity().showMsgDialog("Product Creation Failed", StaticMethods.getString("msg", jRoot), false);
							}
						}else {
							BaseActivity.getActivity().showMsgDialog("Failed Response","Something wrong please retry after sometime", false);
						}
					} catch (Exception e) {
						// An unreadable body or a JSON error is logged and reported with the
						// generic retry message.
						AppException.Print(e);
						BaseActivity.getActivity().showMsgDialog("Failed Response","Something wrong please retry after sometime", false);
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					if (pdialog!=null) pdialog.dismiss();
					BaseActivity.getActivity().showMsgDialog("Opps!", t.getMessage(), false);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openSuccessPopup() {
		BaseActivity activity = (BaseActivity) BaseActivity.getLatestContext();
		CustomAlertDialog dialog = new CustomAlertDialog(activity);
		dialog.setHeader("Product created successfully");
		dialog.setBody("A new product has been created successfully.");
		dialog.setCenterIcon(R.drawable.ic_check);
		dialog.setPositiveBtn(v -> dialog.dismiss());
		dialog.showDialog("Okay", "");
	}

	private void reqDeletePopup(String productName) {
		BaseActivity activity = (BaseActivity) BaseActivity.getLatestContext();
		CustomAlertDialog dialog = new CustomAlertDialog(activity);
		dialog.setHeader("Delete Product");
		dialog.setBody("Are you sure you want to delete the product " + productName + "?");
		dialog.setCenterIcon(R.drawable.ic_delete_task);
		// A red positive button marks this confirmation as a delete.
		dialog.setPositiveBtnBg(R.drawable.bg_button_red_solid);
		dialog.setPositiveBtn(v -> {
			dialog.dismiss();
			DeleteProduct(productName);
		});
		dialog.showDialog("Delete", "Cancel");

	}

	public void DeleteProduct(String productName) {
		try {
			final ProgressDialog pdialog = new ProgressDialog(BaseActivity.getLatestContext());
			pdialog.show();
			JSONObject jObj = new JSONObject();
			// Only the product name identifies what to delete.
			jObj.put("product", productName);
			ApiRepository.deleteProduct(jObj).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					/**
					 * Check Response Status
					 */
					try {
						if (pdialog!=null) pdialog.dismiss();
						if (response.isSuccessful()) {
							String rawData = response.body().string();
							JSONObject jRoot = new JSONObject(rawData);
							String status = StaticMethods.getString("status", jRoot);
							// Uses the same refresh as after creation: clear the list, request it
							// again, refresh the adapter, then confirm. A failed status shows the
							// generic message rather than the server's msg.
							if (status.equalsIgnoreCase("success")) {
								BranchProductHandler.clearProducts();
								BranchProductHandler.getProducts(productModels -> ((ProductsAdapter) recyclerView.getAdapter()).refreshAdapter(productModels));
								DeleteSuccessPopup(productName);
							}else {
								BaseActivity.getActivity().showMsgDialog("Delete Failed","Something wrong please retry after sometime", false);
							}
						}else {
							BaseActivity.getActivity().showMsgDialog("Failed Response","Something wrong please retry after sometime", false);
						}
					} catch (Exception e) {
						AppException.Print(e);
						BaseActivity.getActivity().showMsgDialog("Failed Response","Something wrong please retry after sometime", false);
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					if (pdialog!=null) pdialog.dismiss();
					BaseActivity.getActivity().showMsgDialog("Opps!", t.getMessage(), false);
				}
			});

		} catch (Exception e) {
			AppException.Print(e);
		}
	}

	private void DeleteSuccessPopup(String productName) {
		BaseActivity activity = (BaseActivity) BaseActivity.getLatestContext();
		CustomAlertDialog dialog = new CustomAlertDialog(activity);
		dialog.setHeader("Product deleted successfully");
		dialog.setBody("The product " + productName + " has been deleted successfully.");
		dialog.setCenterIcon(R.drawable.ic_delete_success);
		dialog.setPositiveBtn(v -> dialog.dismiss());
		dialog.showDialog("Okay", "");
	}

	/**
	 * Holds product names only; when a row binds, its creation time is looked up by name through
	 * BranchProductHandler.getProduct.
	 */
	private class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.MyViewHolder> {

		private List<String> mList;
		private LayoutInflater inflater;

		public ProductsAdapter() {
			mList = new ArrayList<>();
			inflater = LayoutInflater.from(BaseActivity.getLatestContext());
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.item_product, parent, false);
			return new MyViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ProductsAdapter.MyViewHolder holder, int position) {
			holder.productName.setText(mList.get(position));
			// Rows are numbered from 1, so position 0 shows "1".
			holder.productNumber.setText(String.valueOf(position + 1));
			// The row's delete button opens the delete confirmation for that row's name.
			holder.delete.setOnClickListener(v -> reqDeletePopup(mList.get(position)));

			ProductModel model = BranchProductHandler.getProduct(mList.get(position));
			holder.createTime.setText("Created at: " + model.getCreatedat());
		}

		@Override
		public int getItemCount() {
			return mList.size();
		}

		/**
		 * Replaces the whole list and redraws every row.
		 */
		public void refreshAdapter(List<String> products) {
			this.mList.clear();
			this.mList.addAll(products);
			notifyDataSetChanged();
		}

		/**
		 * Empties the list and redraws, leaving no rows.
		 */
		public void clearAdapter() {
			this.mList.clear();
			notifyDataSetChanged();
		}

		class MyViewHolder extends RecyclerView.ViewHolder {

			private TextView productName, productNumber, delete, createTime;

			public MyViewHolder(View itemView) {
				super(itemView);
				productName = itemView.findViewById(R.id.productName);
				productNumber = itemView.findViewById(R.id.productNumber);
				delete = itemView.findViewById(R.id.delete);
				createTime = itemView.findViewById(R.id.createTime);
			}
		}
	}

}
