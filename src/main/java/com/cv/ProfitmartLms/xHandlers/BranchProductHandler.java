/*
 * Caches branch names, products keyed by name, and per-branch user lists in static fields. Each
 * cache is loaded from ApiRepository on its first request, and later requests are answered from
 * memory. getBranches, getProducts and getUsers hand their results only to an OnListResponse
 * listener. The listener runs at once on a cache hit, or later once the Retrofit call succeeds; on
 * a failed status or transport failure a dialog is shown instead and the listener is not called.
 * getUser, deleteUser and getProduct only read or edit what those loaders stored, and
 * clearProducts and clearUsers drop entries so the next request fetches again.
 */
package com.cv.ProfitmartLms.xHandlers;

import com.cv.ProfitmartLms.xActivities.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import pojo.ProductModel;
import pojo.UserModel;

import retrofit.ApiRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppException;
import utils.StaticMethods;

public class BranchProductHandler {

    /**
     * Branch names in the order of the last JSON array received; a non-empty list is what
     * getBranches treats as already loaded.
     */
    private static ArrayList<String > branches = new ArrayList<>();
    /**
     * Product models keyed by each element's "product" value; a later element with the same key
     * replaces the earlier one, so the map can hold fewer entries than the response.
     */
    private static HashMap<String, ProductModel> products = new HashMap<>();
    /**
     * User lists per branch; a branch key that is present counts as loaded even when its list is
     * empty, until clearUsers removes it.
     */
    private static HashMap<String, ArrayList<UserModel>> users = new HashMap<>();

    /**
     * Called at most once per loader request, and not at all when the request fails or parsing
     * throws.
     */
    public interface OnListResponse {
        void onListResponse(ArrayList<String> list);
    }

    public static void getBranches(OnListResponse listener) {
        try {
            // On a hit the cache is copied into a new list, so changes the listener makes to the
            // list do not reach the cached names.
            if (branches.size() > 0) {
                ArrayList<String> list = new ArrayList<>();
                list.addAll(branches);
                listener.onListResponse(list);
            } else
                ApiRepository.getBranches().enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // Non-2xx statuses go to the else branch and show a dialog, leaving
                            // the cache untouched.
                            if (response.isSuccessful()) {
                                String s = response.body().string();
                                JSONArray jArr = new JSONArray(s);
                                // Clearing before refilling keeps two fetches, both started while
                                // the cache was empty, from doubling the names.
                                branches.clear();
                                for (int i = 0; i < jArr.length(); i++) {
                                    JSONObject obj = jArr.optJSONObject(i);
                                    // One name per array element, taken from its "city" field, in
                                    // response order.
                                    branches.add(StaticMethods.getString("city", obj));
                                }
                                ArrayList<String> list = new ArrayList<>();
                                list.addAll(branches);
                                listener.onListResponse(list);
                            }
                            else
                                BaseActivity.getActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);
                        } catch (Exception e) {
                            // A read or parse exception is only printed; the listener is not
                            // called and the branch list may be partly filled.
                            AppException.Print(e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Transport failures show the throwable's message in a dialog.
                        BaseActivity.getActivity().showMsgDialog("Opps!", t.getMessage(), false);
                    }
                });
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    public static void getProducts(OnListResponse listener) {
        try {
            // Names come from HashMap keys, so their order is not guaranteed and can differ from
            // the response order.
            if (products.size() > 0) {
                listener.onListResponse(new ArrayList<>(products.keySet()));
            }
            else
                ApiRepository.getProducts().enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.isSuccessful()) {
                                String s = response.body().string();
                                JSONArray jArr = new JSONArray(s);
                                for (int i = 0; i < jArr.length(); i++) {
                                    JSONObject obj = jArr.optJSONObject(i);
                                    // The map is not cleared before this loop, so entries kept
                                    // from before stay unless the same name overwrites them.
                                    products.put(StaticMethods.getString("product", obj), new ProductModel(obj));
                                }
                                ArrayList<String> pdtList = new ArrayList<>(products.keySet());
                                listener.onListResponse(pdtList);
                            }
                            else
                                BaseActivity.getActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);
                        } catch (Exception e) {
                            AppException.Print(e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        BaseActivity.getActivity().showMsgDialog("Opps!", t.getMessage(), false);
                    }
                });
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    public static void getUsers(String branch, OnListResponse listener) {
        try {
            // A cached branch returns its users' ids in stored order, including any later removals
            // made by deleteUser.
            if (users.containsKey(branch)) {
                ArrayList<String> list = new ArrayList<>();
                for (UserModel m : users.get(branch))
                    list.add(m.getuId());
                listener.onListResponse(list);
            }
            else {
                JSONObject reqObj = new JSONObject();
                // The request body carries the branch as {"city": branch}.
                reqObj.put("city", branch);
                ApiRepository.getUsers(reqObj).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.isSuccessful()) {
                                String s = response.body().string();
                                JSONArray jArr = new JSONArray(s);
                                ArrayList<UserModel> userList = new ArrayList<>();
                                for (int i = 0; i < jArr.length(); i++) {
                                    JSONObject obj = jArr.optJSONObject(i);
                                    userList.add(new UserModel(obj));
                                }
                                // The list is stored only after every element has been parsed, so
                                // a parse failure leaves the branch uncached and the next call
                                // fetches again.
                                users.put(branch, userList);
                                ArrayList<String> list = new ArrayList<>();
                                // The listener receives only user ids; full models are looked up
                                // later through getUser.
                                for (UserModel m : userList)
                                    list.add(m.getuId());
                                listener.onListResponse(list);
                            }
                            else
                                BaseActivity.getActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);
                        } catch (Exception e) {
                            AppException.Print(e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        BaseActivity.getActivity().showMsgDialog("Opps!", t.getMessage(), false);
                    }
                });
            }
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * Linear scan of the cached branch list that returns the first user whose id equals uId, or
     * null when the branch is not loaded or nothing matches.
     */
    public static UserModel getUser(String branch, String uId) {
        UserModel user = null;
        try {
            if (users.containsKey(branch)) {
                ArrayList<UserModel> userList = users.get(branch);
                for (UserModel u : userList) {
                    if (u.getuId().equals(uId)) {
                        user = u;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppException.Print(e);
        }
        return user;
    }

    public static void deleteUser(String branch, String uId) {
        try {
            if (users.containsKey(branch)) {
                ArrayList<UserModel> userList = users.get(branch);
                for (UserModel u : userList) {
                    if (u.getuId().equals(uId)) {
                        // The break right after remove ends the for-each before its iterator
                        // advances, which avoids a ConcurrentModificationException; the cached
                        // list itself shrinks.
                        userList.remove(u);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    public static void clearProducts() {
        // The next getProducts call fetches from the server again.
        products.clear();
    }

    public static void clearUsers(String branch) {
        // Only this branch is dropped; the next getUsers for it fetches again.
        users.remove(branch);
    }

    public static ProductModel getProduct(String product) {
        // An unknown name yields a new no-argument ProductModel rather than null.
        if (products.containsKey(product))
            return products.get(product);
        else
            return new ProductModel();
    }
}
