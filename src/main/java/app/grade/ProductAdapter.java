/*
 * RecyclerView adapter with one item_product row per Product in the given list and a single view
 * type. Each row shows the product photo, name, brand and description, and a tap anywhere on the
 * row passes the product's URL to the OnProductClickListener. The list is held by reference, so
 * the adapter's notify methods must be called after it changes.
 */
package app.grade;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Product;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public List<Product> products;
  public ProductAdapter.OnProductClickListener clickListener;

  public ProductAdapter(List<Product> products, ProductAdapter.OnProductClickListener clickListener) {
    this.clickListener = clickListener;
    this.products = products;
  }

  @Override
  public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
    return new ProductAdapter.ProductViewHolder(view);
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty, so no rows are shown instead of a NullPointerException.
    return products == null || products.isEmpty() ? 0 : products.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder only ever creates ProductViewHolder.
    ProductViewHolder vh = (ProductViewHolder) holder;
    vh.bind(position);
  }

  public class ProductViewHolder extends RecyclerView.ViewHolder{
    public SimpleDraweeView image;
    public ConstraintLayout root;
    public TextView name;
    public TextView brand;
    public TextView description;

    public ProductViewHolder(View itemView) {
      super(itemView);
      // The inflated layout's root view must be a ConstraintLayout, or this cast throws
      // ClassCastException.
      root = (ConstraintLayout) itemView;
      image = itemView.findViewById(R.id.product_image);
      name = itemView.findViewById(R.id.product_name);
      brand = itemView.findViewById(R.id.product_brand);
      description = itemView.findViewById(R.id.product_description);
    }

    public void bind(int pos) {
      Product product = products.get(pos);
      // The lambda captures this position's product, and each bind sets a new listener, so a
      // recycled row never opens the previous product's URL.
      root.setOnClickListener(v -> {
        clickListener.onProductClick(product.getUrl());
      });
      image.setImageURI(product.getPhoto());
      name.setText(product.getName());
      brand.setText(product.getBrand());
      description.setText(product.getDescription());
    }
  }

  public interface OnProductClickListener {
    void onProductClick(String data);
  }
}
