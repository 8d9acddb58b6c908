/*
 * Takes a search keyword and, when it is not empty, opens ProductByName with it and closes the
 * current activity; an empty field only shows a toast.
 */
package com.belvonor.yitian.gogo.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvonor.yitian.gogo.R;
import com.belvonor.yitian.gogo.base.ParentFragment;

public class Search extends ParentFragment {

    EditText keyWord;
    ImageView searchButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, null);
        findViews(view);
        return view;
    }

    private void findViews(View view) {
        keyWord = (EditText) view.findViewById(R.id.search_word);
        searchButton = (ImageView) view.findViewById(R.id.search_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        // Counts raw characters, so input made only of spaces still passes.
        if (keyWord.length() == 0) {
            Toast.makeText(getActivity(), "请输入搜索关键字", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getActivity(), ProductByName.class);
            // ProductByName receives the keyword under the "key" extra.
            intent.putExtra("key", keyWord.getText().toString());
            startActivity(intent);
            // Finishing the host activity means pressing back from the results won't return to
            // this screen.
            getActivity().finish();
        }
    }
}
