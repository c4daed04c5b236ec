/*
 * Binds each SkuDetails to a row whose pay button shows the price with a month or year suffix, and
 * passes taps to the onClick lambda supplied by the owning StoreFragment. The rows are replaced as
 * a whole through setSkuDetails, which redraws the list. Each holder keeps the SkuDetails it was
 * last bound to, so its button reports the right product.
 */
package app.store.fragments

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.crag.ViewIds
import com.android.billingclient.api.SkuDetails
import com.sollevik.sollevik.R
import java.util.Currency

/**
 * Shows list of available subscriptions
 * Shows each list item with its price and a month or year suffix
 */
class SkuAdapter(val context: StoreFragment, private var skuDetailsList: MutableList<SkuDetails>,
                 private val onClick: (SkuDetails) -> Unit) :
    RecyclerView.Adapter<SkuAdapter.SkuViewHolder>() {

    inner class SkuViewHolder(itemView: ConstraintLayout) : RecyclerView.ViewHolder(itemView) {

        /**
         * Set in onBindViewHolder before the button can be tapped. The click listener reads it at
         * tap time, so a recycled holder reports its current item.
         */
        lateinit var skuDetails: SkuDetails
        val payButton: Button = itemView.findViewById(ViewIds.pay_button)

        init {
            payButton.setOnClickListener {
                onClick(skuDetails)
            }
        }

        /**
         * Computes the price per month of the subscription period, formatted with the currency symbol
         */
        fun formatPrice(skuDetails: SkuDetails) {
            val currency = Currency.getInstance(skuDetails.priceCurrencyCode)
            val symbol = currency.symbol
            // subscriptionPeriod is read as an ISO 8601 duration such as P1M. Character 1 is taken
            // as the count, so only a one-digit count is read, and character 2 is the unit.
            val time = skuDetails.subscriptionPeriod[1].toString().toLong()
            val money = when (skuDetails.subscriptionPeriod[2]) {
                'W' -> {
                    // Uses integer division: for P4W, time / 4 is 1, so the whole price is treated
                    // as one month's.
                    var price = skuDetails.priceAmountMicros.toDouble() / (time / 4) / 1000000
                    "%.2f".format(price) + " $symbol"
                }
                'Y' -> {
                    // Example: P1Y at 59990000 micros gives 59.99 / 12, formatted as 5.00 followed
                    // by the currency symbol.
                    var price = skuDetails.priceAmountMicros.toDouble() / (time * 12) / 1000000
                    "%.2f".format(price) + " $symbol"
                }
                else -> {
                    var price = skuDetails.priceAmountMicros.toDouble() / time / 1000000
                    "%.2f".format(price) + " $symbol"
                }
            }
        }
    }

    override fun onBindViewHolder(holder: SkuViewHolder, position: Int) {
        val sku = skuDetailsList[position]
        val secondSuffix = " / " + context.getString(R.string.month)
        val firstSuffix = " / " + context.getString(R.string.year)
        holder.skuDetails = sku
        // Only the id subscription_monthly gets the month suffix; every other id gets the year
        // suffix.
        val priceText = if (sku.sku == "subscription_monthly") {
            context.getString(
                R.string.pay1, sku.price
            ) + secondSuffix
        } else {
            context.getString(
                R.string.pay1, sku.price
            ) + firstSuffix
        }
        holder.payButton.text = priceText
        holder.formatPrice(sku)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkuViewHolder {
        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sku_details, parent, false) as ConstraintLayout
        return SkuViewHolder(rootView)
    }

    fun setSkuDetails(skuDetails: List<SkuDetails>) {
        skuDetailsList.clear()
        skuDetailsList.addAll(skuDetails)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = skuDetailsList.size
}
