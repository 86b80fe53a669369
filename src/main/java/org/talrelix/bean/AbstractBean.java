package org.talrelix.bean;

import android.content.ContentValues;

public abstract class AbstractBean {

	public abstract String getBeanName();

	public abstract ContentValues getValues();
}
