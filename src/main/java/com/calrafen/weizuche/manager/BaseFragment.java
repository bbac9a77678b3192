/*
 * Base for support-library fragments that logs each lifecycle callback through L and records the
 * latest one as a code in fragmentState. Subclasses give a layout resource ID through
 * initContentView, which onCreateView inflates; widgets are then looked up through getView(), so
 * findViewById only works once that view exists. On destroy it clears pending messages from public
 * Handler fields, and on detach it nulls the support Fragment's private child manager field by
 * reflection.
 */
package com.calrafen.weizuche.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrafen.weizuche.tools.L;

import java.lang.reflect.Field;

public abstract class BaseFragment  extends Fragment implements View.OnClickListener{
	/**
	 * 0 resume 1 stop 2 pause 3 destory 4 start 5 destoryview
	 */
	private final static int FRAGMENT_RESUME = 0;
	private final static int FRAGMENT_STOP = 1;
	private final static int FRAGMENT_PAUSE = 2;
	private final static int FRAGMENT_DESTROY = 3;
	private final static int FRAGMENT_START = 4;
	private final static int FRAGMENT_DESTORYVIEW = 5;
	/**
	 * Holds the code of the last callback seen: 0 resume, 1 stop, 2 pause, 3 destroy, 4 start, 5
	 * after onDestroyView; it starts at 0, and attach, create-view, activity-created and detach
	 * leave it unchanged.
	 */
	public int  fragmentState;
	
	/**
	 * 初始化布局文件
	 * @return
	 */
	protected int initContentView(){
		// A value of zero or below makes onCreateView return null, so the fragment gets no view.
		return -1;
	}
	protected View view;
	/**
	 * fragment创建view的时候调用
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		L.i(this,this.toString()+"------------onCreateView");
		int layout = initContentView();
		if(layout > 0){
			// Inflated with a null parent, so the root's layout params are not resolved against
			// the container.
			return View.inflate(getActivity(), layout, null);
			
		}else{
			return null;
		}
	}
	
	/**
	 * 根据ID 获取控件对象
	 * @param id
	 * @return
	 */
	@SuppressLint("ResourceAsColor")
	public View findViewById(int id){
		// Only valid between onCreateView returning a non-null view and onDestroyView, because
		// getView() is null outside that window.
		return getView().findViewById(id);
	}
	public View f(int resId) {
		
		return this.findViewById(resId);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		L.i(this,this.toString()+"------------onActivityCreated");
	}

	@Override
	public void onDestroyView() {
		L.i(this,this.toString()+"----onDestroyView");
		super.onDestroyView();
		fragmentState = FRAGMENT_DESTORYVIEW;
	}

	@Override
	public void onPause() {
		L.i(this,this.toString()+"-----onPause");
		super.onPause();
		fragmentState = FRAGMENT_PAUSE;
	}

	@Override
	public void onStop() {
		L.i(this,this.toString()+"-------onStop");
		super.onStop();
		fragmentState = FRAGMENT_STOP;
	}

	@Override
	public void onStart() {
		L.i(this,this.toString()+"---------onStart");
		super.onStart();
		fragmentState = FRAGMENT_START;
	}

	@Override
	public void onDestroy() {
		L.i(this,this.toString()+"---------onDestroy");
		// getFields returns public fields only, inherited ones included, so private or protected
		// Handler fields are not cleared.
		Field [] fields = getClass().getFields();
		for(Field field : fields){
			
			field.setAccessible(true);
			
			Object obj = null;
			try {
				obj = field.get(this);
				// Exact class match: a field holding a Handler subclass is skipped.
				if(obj!=null && obj.getClass()==Handler.class){
					Handler h = (Handler)obj;
					// 清除handler中的消息
					h.removeCallbacksAndMessages(null);
				}
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}
		
		super.onDestroy();
		fragmentState = FRAGMENT_DESTROY;
	}

	@Override
	public void onResume() {
		super.onResume();
		fragmentState = FRAGMENT_RESUME;
		L.i(this,this.toString()+"----------onResume");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
		
		L.i(this,this.toString()+"------------onAttach");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		L.i(this,this.toString()+"------------onDetach");
		
		// 通过反射清空子FragmentManager
		try {
            // Looks the private field up by name on the support Fragment class; if the library has
            // no such field the checked exception is rethrown unchecked.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }		
				
		
	}
	
}
