/*
 * Shows one square swatch per entry of BorderColors.COLORS. selectedPosition is the only state:
 * onBindViewHolder marks the swatch at it, and a tap moves it and rebinds the old and new rows.
 */
package lib.selection.core.adapter

import android.graphics.Color
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvalia.selectionlib.core.BorderColors
import com.elvalia.selectionlib.ui.crop.ColorView

/**
 * Row of border colour swatches (BorderColors.COLORS). A tap marks the swatch and passes its
 * colour to the listener; initialColor is marked first.
 */
class ColorAdapter(private val listener: OnColorSelectedListener, initialColor: Int) :
        RecyclerView.Adapter<ColorAdapter.ColorViewHolder>() {

    interface OnColorSelectedListener {
        fun onColorSelected(selectedColor: Int)
    }

    class ColorViewHolder(val colorView: ColorView) : RecyclerView.ViewHolder(colorView)

    /**
     * -1 when initialColor isn't among COLORS, so no swatch starts marked.
     */
    private var selectedPosition = BorderColors.COLORS.indexOf(initialColor)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        /**
         * 40 density-independent pixels: at density 2.0 a swatch is 80 by 80 px.
         */
        val size = (40 * parent.resources.displayMetrics.density).toInt()
        val colorView = ColorView(parent.context)
        colorView.layoutParams = RecyclerView.LayoutParams(size, size)
        return ColorViewHolder(colorView)
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.colorView.setColor(BorderColors.COLORS[position])
        holder.colorView.setSelectedColor(position == selectedPosition, Color.WHITE)
        holder.colorView.setOnClickListener {
            val previous = selectedPosition
            // Read at tap time rather than captured at bind, so it follows the holder's current
            // row.
            selectedPosition = holder.adapterPosition
            // Both rows rebind: the old one drops its mark and the new one gains it.
            notifyItemChanged(previous)
            notifyItemChanged(selectedPosition)
            listener.onColorSelected(BorderColors.COLORS[selectedPosition])
        }
    }

    override fun getItemCount(): Int = BorderColors.COLORS.size
}
