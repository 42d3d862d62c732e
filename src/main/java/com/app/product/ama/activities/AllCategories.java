/*
 * Reads one Firestore document that holds three parallel arrays (id, title and image) and shows
 * one grid cell per entry, with a shimmer placeholder covering the load. The shimmer is stopped on
 * both success and failure. The adapter reads the activity's lists directly. A tap starts
 * SelectRegion with the entry's id, title and image URL, plus the mode this screen was opened
 * with.
 */
package com.app.product.ama.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.product.ama.R;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.List;

/**
 * Every service category (Firestore categories/all_categories) in a three-column grid; a tap opens
 * SelectRegion for it, passing on this screen's "mode" (1 = admin).
 */
public class AllCategories extends AppCompatActivity {

    RecyclerView recyclerView;
    ShimmerFrameLayout shimmerFrameLayout;
    /**
     * Defaults to 0 when the launching intent carries no "mode" extra; AdminLogin passes 1.
     */
    int mode;
    /**
     * Parallel lists filled from the document: entry i of each list describes the same category.
     */
    List<Long> id;
    List<String> title;
    List<String> image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_categories);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(R.string.all_categories_title);

        mode = getIntent().getIntExtra("mode", 0);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        shimmerFrameLayout = findViewById(R.id.shimmer);
        shimmerFrameLayout.startShimmerAnimation();

        FirebaseFirestore.getInstance().collection("categories").document("all_categories").get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // Stopped before the data checks, so the placeholder disappears even when
                        // the document lacks a field.
                        stopShimmer();
                        // Firestore returns stored integers as Long values, which is why the ids
                        // are read as List<Long>.
                        id = (List<Long>) documentSnapshot.get("id");
                        title = (List<String>) documentSnapshot.get("title");
                        image = (List<String>) documentSnapshot.get("image");
                        // A missing document or a missing field leaves the grid without an
                        // adapter, so only the toast appears.
                        if (id == null || title == null || image == null) {
                            Toast.makeText(AllCategories.this, "No categories found!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        recyclerView.setAdapter(new CategoryAdapter());
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        stopShimmer();
                        Toast.makeText(AllCategories.this, "Error fetching categories!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Called from both Firestore callbacks, so the placeholder is removed whatever the outcome.
     */
    void stopShimmer() {
        shimmerFrameLayout.stopShimmerAnimation();
        shimmerFrameLayout.setVisibility(View.GONE);
    }

    class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView textView;

            Holder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.category_image);
                textView = itemView.findViewById(R.id.category_title);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_category, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, final int position) {
            holder.textView.setText(title.get(position));
            // Glide loads the image URL asynchronously into the reused ImageView, tied to this
            // activity's lifecycle.
            Glide.with(AllCategories.this).load(image.get(position)).into(holder.imageView);
            // A new listener is set on each bind because holders are reused for different
            // positions; the captured position selects the entry that is sent on.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(AllCategories.this, SelectRegion.class);
                    i.putExtra("cat", id.get(position));
                    i.putExtra("cat_name", title.get(position));
                    i.putExtra("image", image.get(position));
                    // Passes this screen's mode on unchanged, so a screen opened in admin mode
                    // keeps that mode on the next screen.
                    i.putExtra("mode", mode);
                    startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The item count follows the id list; the adapter is created only after all three
            // lists were found to be non-null.
            return id.size();
        }
    }
}
