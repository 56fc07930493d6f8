package com.zalvovia.project.banglapayapp.menu;

// PLACEHOLDER: to be written
public class AdapterForManagerSettings extends android.widget.BaseAdapter {
    public AdapterForManagerSettings(Manager ctx, java.util.ArrayList<java.util.HashMap<String, String>> list, String s, com.github.rahatarmanahmed.cpv.CircularProgressView p) { }
    public int getCount() { return 0; }
    public Object getItem(int i) { return null; }
    public long getItemId(int i) { return i; }
    public android.view.View getView(int i, android.view.View v, android.view.ViewGroup g) { return v; }
}
