package garvifen.android.model;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Bitmap cache that holds each value through a SoftReference, so the VM may drop a bitmap under
 * memory pressure while its key stays in the map.
 */
public class ExpiredHashMap2 {

	private HashMap<String, SoftReference<Bitmap>> cacheMap;

	// 해시 맵 크기
	private int maxSize;

	public ExpiredHashMap2(int size) {
		cacheMap = new HashMap<String, SoftReference<Bitmap>>();
		maxSize = size;
	}

	/**
	 * Unlike reset, this drops entries without recycling their bitmaps.
	 */
	public synchronized void clear() {
		cacheMap.clear();
	}

	// 특정 key 존재 여부 리턴
	public synchronized boolean containsKey(String key) {
		return cacheMap.containsKey(key);
	}

	// keySet 요청
	public synchronized Set<String> keySet() {
		return cacheMap.keySet();
	}

	// 해시맵에 키 값, Bitmap 꽂기
	public void put(String key, Bitmap value) {
		synchronized (this) {
			cacheMap.put(key, new SoftReference<Bitmap>(value));
		}
	}

	// 해시맵 데이터 지우기
	public void remove(String key) {
		synchronized (this) {
			cacheMap.remove(key);
		}
	}

	// 해시맵에서 키에 해당 하는 데이터 가져오기
	public synchronized Bitmap get(String key) {
		
		Bitmap bitmap = null;
		
		SoftReference<Bitmap> reference = cacheMap.get(key);
		
		// A collected bitmap gives null here even though containsKey is true.
		// A key that was never put gives null too.
		if (reference != null)
			bitmap = reference.get();
		
		return bitmap;
	}

	// 사이즈 구하기
	public synchronized int size() {
		return cacheMap.size();
	}

	// 가비지 컬렉션 돌리기
	public synchronized void gc() {
		// 해시맵 크기가 최대 크기 이상이면
		if (cacheMap.size() >= maxSize) {
			Iterator<String> it = cacheMap.keySet().iterator();
			List<String> list = new ArrayList<String>();

			List<SoftReference<Bitmap>> removes = new ArrayList<SoftReference<Bitmap>>();

			// 키 목록 만들기
			while (it.hasNext()) {
				list.add(it.next());
			}

			// 해시맵 크기의 반만큼 정리
			int num = cacheMap.size() / 2;

			for (int i = 0; i < num; i++) {
				removes.add(cacheMap.remove(list.get(i)));
			}

			// Recycling happens after removal, so pruned bitmaps are no longer reachable through
			// the map.
			for (SoftReference<Bitmap> sr : removes) {
				Bitmap bitmap = sr.get();
				if (bitmap != null)
					bitmap.recycle();
			}
		}
	}

	// 해시맵 리셋
	public synchronized void reset() {

		// Recycles every bitmap still alive before emptying the map.
		for (SoftReference<Bitmap> reference : cacheMap.values()) {
			Bitmap bitmap = reference.get();
			if (bitmap != null)
				bitmap.recycle();
		}

		cacheMap.clear();
	}
}
