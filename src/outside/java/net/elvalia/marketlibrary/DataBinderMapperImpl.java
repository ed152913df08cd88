/*
 * Maps this module's layout resource ids to their generated data-binding classes. A static
 * SparseIntArray turns each Layouts id into a local constant from 1 to 8. The single-view
 * getDataBinder switches on that constant, checks the view's tag against the expected
 * "layout/<name>_0" string and constructs the matching BindingImpl. collectDependencies returns
 * four further mappers from other modules. The view-array overload never builds a binding.
 */
package net.elvalia.marketlibrary;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import bindings.FragmentFontsBindingImpl;
import bindings.FragmentMainMarketBindingImpl;
import bindings.FragmentMarketBindingImpl;
import bindings.FragmentMarketDetailBindingImpl;
import bindings.FragmentStickerMarketDetailBindingImpl;
import bindings.FragmentStickersBindingImpl;
import bindings.ItemFontsBindingImpl;
import bindings.ItemStickerBindingImpl;

import com.applovin.exoplayer2.common.util.a0_2;

import java.util.ArrayList;
import java.util.List;

import resources.Layouts;

public class DataBinderMapperImpl extends DataBinderMapper {
	/**
	 * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, and both
	 * getDataBinder methods treat any value not above 0 as a layout this mapper does not handle.
	 */
	private static final int	LAYOUT_FRAGMENTFONTS	=	1;
	private static final int	LAYOUT_FRAGMENTMAINMARKET	=	2;
	private static final int	LAYOUT_FRAGMENTMARKET	=	3;
	private static final int	LAYOUT_FRAGMENTMARKETDETAIL	=	4;
	private static final int	LAYOUT_FRAGMENTSTICKERMARKETDETAIL	=	5;
	private static final int	LAYOUT_FRAGMENTSTICKERS	=	6;
	private static final int	LAYOUT_ITEMFONTS	=	7;
	private static final int	LAYOUT_ITEMSTICKER	=	8;
	/**
	 * Capacity 8 matches the eight put calls below; keys are resource ids, values the local
	 * constants.
	 */
	public static final SparseIntArray	INTERNAL_LAYOUT_ID_LOOKUP	=	new SparseIntArray(8);
	
	static {
		INTERNAL_LAYOUT_ID_LOOKUP.put(Layouts.fragment_fonts, LAYOUT_FRAGMENTFONTS);
		INTERNAL_LAYOUT_ID_LOOKUP.put(Layouts.fragment_main_market, LAYOUT_FRAGMENTMAINMARKET);
		INTERNAL_LAYOUT_ID_LOOKUP.put(Layouts.fragment_market, LAYOUT_FRAGMENTMARKET);
		INTERNAL_LAYOUT_ID_LOOKUP.put(Layouts.fragment_market_detail, LAYOUT_FRAGMENTMARKETDETAIL);
		INTERNAL_LAYOUT_ID_LOOKUP.put(Layouts.fragment_sticker_market_detail, LAYOUT_FRAGMENTSTICKERMARKETDETAIL);
		INTERNAL_LAYOUT_ID_LOOKUP.put(Layouts.fragment_stickers, LAYOUT_FRAGMENTSTICKERS);
		INTERNAL_LAYOUT_ID_LOOKUP.put(Layouts.item_fonts, LAYOUT_ITEMFONTS);
		INTERNAL_LAYOUT_ID_LOOKUP.put(Layouts.item_sticker, LAYOUT_ITEMSTICKER);
	}
	
	@Override
	public final List<DataBinderMapper> collectDependencies() {
		// Capacity 4 matches the four mappers added.
		ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
		result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
		result.add(new com.elvalia.android_core.DataBinderMapperImpl());
		result.add(new com.elvalia.billinguilib.DataBinderMapperImpl());
		result.add(new com.elvalia.fontslib.DataBinderMapperImpl());
		return result;
	}
	
	@Override
	public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
		// A layoutId missing from the table yields 0, so the method falls through to return null
		// without reading the tag.
		int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
		if(localizedLayoutId > 0) {
			// The tag check comes before the switch, so any known layout with a null tag throws
			// RuntimeException whatever its case.
			final Object tag = view.getTag();
			if(tag == null) {
				throw new RuntimeException("view must have a tag");
			}
			switch(localizedLayoutId) {
				case  LAYOUT_FRAGMENTFONTS: {
					// For example, a view tagged "layout/fragment_fonts_0" gets a
					// FragmentFontsBindingImpl; any other tag, such as "layout/fragment_fonts_1",
					// throws IllegalArgumentException quoting the received tag.
					if("layout/fragment_fonts_0".equals(tag)) {
						return new FragmentFontsBindingImpl(bindingComponent, view);
					}
					throw new IllegalArgumentException(a0_2.c("The tag for fragment_fonts is invalid. Received: ", tag));
				}
				case  LAYOUT_FRAGMENTMAINMARKET: {
					if("layout/fragment_main_market_0".equals(tag)) {
						return new FragmentMainMarketBindingImpl(bindingComponent, view);
					}
					throw new IllegalArgumentException(a0_2.c("The tag for fragment_main_market is invalid. Received: ", tag));
				}
				case  LAYOUT_FRAGMENTMARKET: {
					if("layout/fragment_market_0".equals(tag)) {
						return new FragmentMarketBindingImpl(bindingComponent, view);
					}
					throw new IllegalArgumentException(a0_2.c("The tag for fragment_market is invalid. Received: ", tag));
				}
				case  LAYOUT_FRAGMENTMARKETDETAIL: {
					if("layout/fragment_market_detail_0".equals(tag)) {
						return new FragmentMarketDetailBindingImpl(bindingComponent, view);
					}
					throw new IllegalArgumentException(a0_2.c("The tag for fragment_market_detail is invalid. Received: ", tag));
				}
				case  LAYOUT_FRAGMENTSTICKERMARKETDETAIL: {
					if("layout/fragment_sticker_market_detail_0".equals(tag)) {
						return new FragmentStickerMarketDetailBindingImpl(bindingComponent, view);
					}
					throw new IllegalArgumentException(a0_2.c("The tag for fragment_sticker_market_detail is invalid. Received: ", tag));
				}
				case  LAYOUT_FRAGMENTSTICKERS: {
					if("layout/fragment_stickers_0".equals(tag)) {
						return new FragmentStickersBindingImpl(bindingComponent, view);
					}
					throw new IllegalArgumentException(a0_2.c("The tag for fragment_stickers is invalid. Received: ", tag));
				}
				case  LAYOUT_ITEMFONTS: {
					if("layout/item_fonts_0".equals(tag)) {
						return new ItemFontsBindingImpl(bindingComponent, view);
					}
					throw new IllegalArgumentException(a0_2.c("The tag for item_fonts is invalid. Received: ", tag));
				}
				case  LAYOUT_ITEMSTICKER: {
					if("layout/item_sticker_0".equals(tag)) {
						return new ItemStickerBindingImpl(bindingComponent, view);
					}
					throw new IllegalArgumentException(a0_2.c("The tag for item_sticker is invalid. Received: ", tag));
				}
			}
		}
		// Reached only for unknown layout ids, because the table holds only values 1 to 8 and each
		// matching case returns or throws.
		return null;
	}
	
	@Override
	public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
		// An empty array returns null before the table is consulted, so views[0] below is never
		// out of range.
		if(views.length == 0) {
			return null;
		}
		// For a known layout this overload only requires the first view to have a tag and then
		// still returns null.
		int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
		if(localizedLayoutId > 0) {
			final Object tag = views[0].getTag();
			if(tag == null) {
				throw new RuntimeException("view must have a tag");
			}
		}
		return null;
	}
}
