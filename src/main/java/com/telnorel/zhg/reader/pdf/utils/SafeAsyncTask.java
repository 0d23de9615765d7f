/*
 * Abstract AsyncTask subtype that adds no members; subclasses define the work.
 */
package com.telnorel.zhg.reader.pdf.utils;

import android.os.AsyncTask;

public  abstract class SafeAsyncTask <Params,Progress,Result> extends AsyncTask<Params,Progress,Result> {

}
