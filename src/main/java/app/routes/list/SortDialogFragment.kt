/*
 * Bottom sheet with radio buttons that picks the route sort order on the activity-scoped
 * CragViewModel shared with RoutesFragment. onCreate seeds routeOrder from the current order,
 * setupDialog checks the matching button and, on a change, records the new order and dismisses.
 * onDismiss writes routeOrder back only when it differs, so closing the sheet without a choice
 * leaves the order untouched.
 */
package app.routes.list

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.RadioGroup
import androidx.fragment.app.createViewModelLazy
import app.crag2.CragViewModel
import com.sollevik.sollevik.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class SortDialogFragment : BottomSheetDialogFragment() {
    private val viewModel: CragViewModel by createViewModelLazy(CragViewModel::class,
                                                                { requireActivity().getViewModelStore() },
                                                                { requireActivity().getDefaultViewModelProviderFactory() })

    /**
     * Set in onCreate, which runs before setupDialog and onDismiss read it.
     */
    private lateinit var routeOrder: CragViewModel.SortOrder

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog,
                             style: Int) {
        super.setupDialog(dialog,
                          style)

        dialog.setContentView(R.layout.bottomsheet_sort)

        // Set the checked state according to the stored sort order
        val sortGroup =
            dialog.findViewById<RadioGroup>(R.id.radio_buttons)
        val order = viewModel.getSortOrder()
        var buttonId: Int
        // The when has no else and yields an Int, so it covers every SortOrder value; a new order
        // needs a matching branch here and in the listener below.
        buttonId =
            when (order) {
                CragViewModel.SortOrder.GRADES_ASC -> {
                    R.id.grades_asc
                }
                CragViewModel.SortOrder.GRADES_DESC -> {
                    R.id.grades_desc
                }
                CragViewModel.SortOrder.RATING -> {
                    R.id.rating
                }
                CragViewModel.SortOrder.ASCENTS -> {
                    R.id.ascents
                }
                CragViewModel.SortOrder.SECTOR -> {
                    R.id.sector
                }
            }

        // The button is checked before the listener is attached, so setting the initial state does
        // not dismiss the sheet.
        sortGroup.check(buttonId)

        sortGroup.setOnCheckedChangeListener { group,
                                               checkedId ->
            routeOrder =
                    when (checkedId) {
                        R.id.rating -> {
                            CragViewModel.SortOrder.RATING
                        }
                        R.id.ascents -> {
                            CragViewModel.SortOrder.ASCENTS
                        }
                        R.id.grades_asc -> {
                            CragViewModel.SortOrder.GRADES_ASC
                        }
                        R.id.grades_desc -> {
                            CragViewModel.SortOrder.GRADES_DESC
                        }
                        else -> {
                            CragViewModel.SortOrder.SECTOR
                        }
                    }

            // Dismissing triggers onDismiss, which is where the choice reaches the ViewModel.
            this.dismiss();
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Check if the user changed the sort order
        if (routeOrder != viewModel.getSortOrder()) {
            // Pass the new sort order to the viewModel
            viewModel.setSortOrder(routeOrder)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        routeOrder = viewModel.getSortOrder()
    }
}
