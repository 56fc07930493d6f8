package com.zalvovia.project.banglapayapp.users.user;

// PLACEHOLDER: to be written
public class UsersAdapter extends android.widget.BaseAdapter {
    public UsersAdapter(android.widget.TextView txt, java.util.List<java.util.HashMap<String, String>> list, android.content.Context ctx) { }
    public int getCount() { return 0; }
    public Object getItem(int i) { return null; }
    public long getItemId(int i) { return i; }
    public android.view.View getView(int i, android.view.View v, android.view.ViewGroup g) { return v; }
}
