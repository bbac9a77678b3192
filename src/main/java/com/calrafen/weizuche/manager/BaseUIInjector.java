/*
 * Fills a BaseUI's @InjectView fields by reflection. It walks from the runtime class up through
 * each superclass and stops before BaseUI itself, so fields declared in BaseUI are not injected.
 */
package com.calrafen.weizuche.manager;

import java.lang.reflect.Field;

/**
 * 为 BaseUI 注入控件: UI 的类及其直到 BaseUI 的各个父类中, 每个标有 @InjectView(id) 的字段
 * 都设为 ui.findViewById(id)。
 */
class BaseUIInjector {

	private final BaseUI ui;

	private BaseUIInjector(BaseUI ui) {
		this.ui = ui;
	}

	static BaseUIInjector get(BaseUI ui) {
		return new BaseUIInjector(ui);
	}

	void inject() {
		for (Class<?> cls = ui.getClass(); cls != null && cls != BaseUI.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				InjectView injectView = field.getAnnotation(InjectView.class);
				if (injectView == null) {
					continue;
				}
				field.setAccessible(true);
				try {
					field.set(ui, ui.findViewById(injectView.value()));
				} catch (IllegalAccessException e) {
					// A failed set stops injection and reports the field name, rather than leaving
					// the view null.
					throw new RuntimeException("无法注入控件 " + field.getName(), e);
				}
			}
		}
	}
}
