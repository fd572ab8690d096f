package com.dn.upnorth;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Each row shows a user's name; tapping it hands the user to PeopleActivity.selectPeople.
 */
public class PeopleAdapter extends RecyclerView.Adapter<PeopleAdapter.ViewHolder> {
    PeopleActivity activity;
    ArrayList<People> peoples;

    public PeopleAdapter(PeopleActivity activity, ArrayList<People> peoples) {
        this.activity = activity;
        this.peoples = peoples;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.name_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        final People people = peoples.get(position);

        vh.name.setText(people.getChatWithName());
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.selectPeople(people);
            }
        });
    }

    @Override
    public int getItemCount() {
        return peoples.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public ViewHolder(View v) {
            super(v);

            name = v.findViewById(R.id.name);
        }
    }
}
