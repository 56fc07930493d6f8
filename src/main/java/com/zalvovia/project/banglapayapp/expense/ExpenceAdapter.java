package com.zalvovia.project.banglapayapp.expense;

// PLACEHOLDER: to be written
public class ExpenceAdapter extends android.widget.BaseAdapter {
    public ExpenceAdapter(java.util.ArrayList<java.util.HashMap<String, String>> list, ExpenseListActivity ctx) { }
    public int getCount() { return 0; }
    public Object getItem(int i) { return null; }
    public long getItemId(int i) { return i; }
    public android.view.View getView(int i, android.view.View v, android.view.ViewGroup g) { return v; }
}
