package mc.bluewave.cmap.models;

import android.util.Log;

import java.util.ArrayList;

public class CatalogItem {
	
	/**
	 * Live backing list; getItems exposes it directly.
	 */
	private ArrayList<Item> catalogItem = new ArrayList<Item>() ;

	/**
	 * Inserts at index pos. Throws IndexOutOfBoundsException if pos is negative or greater than
	 * size().
	 */
	public void addItem(Item item, int pos ) {
		catalogItem.add(pos, item);
	}

	public int indexof(Item item){
		return catalogItem.indexOf(item);
	}
	
	public void add(Item item){		
		catalogItem.add(item);
	}
	
	public void add(Item item, int pos){
        try {
            catalogItem.add(pos,item);
        }catch (Exception e){ add(item); } /**falls back to the last position, in case pos is out of range**/

	}
	
	public void addAll(CatalogItem items){
		if (items != null) {
			catalogItem.addAll(items.getItems());
		}
	}

	/**
	 * Removes only the first equal item; a miss is logged, not thrown.
	 */
	public void removeItem(Item item){
		if (catalogItem.remove(item)) {
			Log.v("[Remove]", "Object removed");
		}else {
			Log.v("[Remove]", "Object not removed");
		}
	}

	public ArrayList<Item> getItems() {
		return catalogItem;
	}

	public Item getItem(int i) {
		return catalogItem.get(i);
	}

	public int size() {
		return catalogItem.size();
	}

	/**
	 * Returns a copy, so later edits do not reach this catalog. The end index is exclusive: (0, 3)
	 * yields the first three items.
	 */
	public ArrayList<Item> subList(int firstIndex, int lastIndex){
		return new ArrayList<>(catalogItem.subList( firstIndex, lastIndex ));
	}

}
