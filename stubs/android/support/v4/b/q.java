// Stand-in for the support library's Fragment (android.support.v4.b.q): a platform Fragment whose
// lifecycle calls reach the short names; the short names called through super do the platform work.
package android.support.v4.b;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class q extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return a(inflater, container, state);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return super.onCreateView(inflater, container, state);
    }

    @Override
    public void onAttach(Context context) {
        a(context);
    }

    public void a(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle state) {
        a(state);
    }

    public void a(Bundle state) {
        super.onCreate(state);
    }

    @Override
    public void onDetach() {
        a_();
    }

    public void a_() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        t();
    }

    public void t() {
        super.onStart();
    }

    @Override
    public void onStop() {
        u();
    }

    public void u() {
        super.onStop();
    }

    @Override
    public void onResume() {
        d();
    }

    public void d() {
        super.onResume();
    }

    @Override
    public void onPause() {
        e();
    }

    public void e() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        v();
    }

    public void v() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        e(state);
    }

    public void e(Bundle state) {
        super.onSaveInstanceState(state);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    public void a(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        a(menu);
    }

    public void a(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    public boolean a(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void c(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    public Context k() {
        return getContext();
    }

    public android.support.v7.a.d l() {
        return (android.support.v7.a.d) getActivity();
    }

    public Resources m() {
        return getResources();
    }

    public View s() {
        return getView();
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    public Bundle h() {
        return getArguments();
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public void a(q target, int requestCode) {
        setTargetFragment(target, requestCode);
    }
}
