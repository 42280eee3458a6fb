/*
 * Shows a dialog of installed applications that hold the internet permission, with two tabs that
 * choose between excluding the picked apps and allowing only them. The list is loaded on the IO
 * dispatcher inside a coroutine, marked from the incoming selection, sorted and only then handed
 * to the binding, so the dialog opens before its list is filled. The positive button passes the
 * dialog to MainActivityClickListener with id 3.
 */
package org.amnezia.awg.fragment

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.amnezia.awg.activity.MainActivityClickListener
import org.amnezia.awg.databinding.AppListDialogFragmentBinding
import org.amnezia.awg.databinding.ObservableKeyedArrayList
import org.amnezia.awg.databinding.inflateBinding
import org.amnezia.awg.model.ApplicationData
import ru.vlcty.vpn.R

/**
 * Lets the user pick the applications that use, or bypass, the tunnel. The arguments give the
 * current selection ("selected_apps") and whether it excludes ("is_excluded"); the choice goes back
 * as the "request_selection" fragment result.
 */
class AppListDialogFragment : DialogFragment() {
    /**
     * Filled once after loading, and the binding receives it only then.
     */
    val appData = ObservableKeyedArrayList<ApplicationData>()
    var tabs: TabLayout? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = inflateBinding<AppListDialogFragmentBinding>(layoutInflater, R.layout.app_list_dialog_fragment, null)
        // A missing array gives an empty set, so no application starts marked.
        val selected = arguments?.getStringArray("selected_apps").orEmpty().toSet()
        tabs = binding.tabs.apply {
            addTab(newTab().setText("Исключить"))
            addTab(newTab().setText("Только выбранные"))
            // A missing bundle or a missing "is_excluded" selects tab 0, and only an explicit
            // false opens the second tab.
            selectTab(getTabAt(if (arguments?.getBoolean("is_excluded", true) != false) 0 else 1))
        }
        lifecycleScope.launch {
            val packageManager = requireContext().packageManager
            val apps = withContext(Dispatchers.IO) {
                // An app without applicationInfo is listed under its package name, and sorting
                // ignores case, so "A" comes before "b".
                packageManager.getPackagesHoldingPermissions(arrayOf(Manifest.permission.INTERNET), 0)
                    .map { ApplicationData(it.applicationInfo?.loadLabel(packageManager)?.toString() ?: it.packageName, it.packageName, it.packageName in selected) }
                    .sortedBy { it.name.lowercase() }
            }
            appData.addAll(apps)
            binding.setAppData(appData)
        }
        return AlertDialog.Builder(requireActivity())
            .setTitle("Приложения")
            .setView(binding.root)
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Готово", MainActivityClickListener(3, this))
            .create()
    }
}
