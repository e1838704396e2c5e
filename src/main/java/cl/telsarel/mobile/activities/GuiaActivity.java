/*
 * Shows one guía across two swipeable pages: details, and a history journal. Both pages receive
 * the launching intent's extras as arguments. The options menu is built from the guía the detail
 * page holds. It offers a count action, which opens CountActivity for result 108, plus one item
 * for each status GuiaStateMachine allows for that guía and the current domain. Picking a status
 * asks for a comment and sends the change through GuiasService. On success it updates the detail
 * page and reloads the journal. Any OK result from a started screen also reloads the journal.
 */
package cl.telsarel.mobile.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.models.Guia;
import cl.telsarel.mobile.models.GuiaStateMachine;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.ui.documents.DocumentJournalFragment;
import cl.telsarel.mobile.ui.documents.GuiaFragment;

public class GuiaActivity extends AppCompatActivity {


    private ViewPager viewPager;
    private DocumentJournalFragment journalFragment;
    private GuiaFragment guiaFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pos_cashregister);

        this.getSupportActionBar().setTitle("Guía");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        // This screen does not use the layout's progress bar, so it is hidden.
        ProgressBar progressBar = this.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);


        // New fragments are built on every create; the loop below swaps in any that the fragment
        // manager restored, so the fields point at the pages actually shown.
        this.guiaFragment = new GuiaFragment();
        this.guiaFragment.setArguments(this.getIntent().getExtras());

        this.journalFragment = new DocumentJournalFragment();
        this.journalFragment.setArguments(this.getIntent().getExtras());

        // On recreation the pager shows the pages the fragment manager restored, so the fields
        // take those instead of the new ones.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GuiaFragment) {
                this.guiaFragment = (GuiaFragment) fragment;
            } else if (fragment instanceof DocumentJournalFragment) {
                this.journalFragment = (DocumentJournalFragment) fragment;
            }
        }

        this.viewPager = this.findViewById(R.id.pager);

        // getItem only runs for pages the adapter has no saved state for; the returned instances
        // are the same ones the fields hold.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            // Returns total number of pages
            @Override
            public int getCount() {
                return 2;
            }



            // Returns the fragment for the position (if instantiating fragments per pos)
            @Override
            public Fragment getItem(int position) {
                // Page 0 is the detail page; every other position gets the journal.
                if (position == 0) {
                    return GuiaActivity.this.guiaFragment;
                } else {
                    return GuiaActivity.this.journalFragment;

                }
            }

            // Returns the page title for the top indicator
            @Override
            public CharSequence getPageTitle(int position) {


                if (position == 0) {
                    return "Detalle";
                } else if (position == 1) {
                    return "Historial";
                }
                // The fallback title is only used for positions other than 0 and 1, which getCount
                // never produces.
                return "Unknown";
            }

        });
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        super.onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The detail page may not have loaded its guía yet; in that case the menu is left empty.
        final Guia guia = guiaFragment.getGuia();
        if (guia == null) {
            menu.clear();

            return true;
        }

        // Clearing before inflating keeps repeated calls from adding the items twice.
        menu.clear();


        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.guia_menu, menu);

        MenuItem item = menu.findItem(R.id.action_count);

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                onCount(guia.id);
                // Returning false leaves the click unconsumed, so normal menu handling still runs
                // after onCount.
                return false;
            }
        });

        // Status items get menu ids starting at 2. For three statuses, the loop gives id 1, 2, 3,
        // so the item ids are 2, 3, 4.
        int id = 0;

        // Needs a stored domain, since its id decides which statuses are offered.
        for (final GuiaStateMachine.GuiaStateItem statusItem : GuiaStateMachine.getStatuses(guia, TelsarelApp.getInstance().getDomain().getId())) {
            id++;
            final MenuItem statusMenuItem = menu.add(0, id + 1, 0, statusItem.label);
            statusMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    onChangeGuiaStatus(guia,statusItem.status);
                    return false;
                }
            });

            statusMenuItem.setIcon(R.drawable.ic_done);
        }
        return true;


    }

    private void onChangeGuiaStatus(Guia guia, String status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Cambiar estado de guía");


        // The content view is passed as the parent only so the dialog layout gets proper layout
        // params; attachToRoot is false, so it is not added there.
        ViewGroup parent = findViewById(android.R.id.content);

        View view = LayoutInflater.from(GuiaActivity.this).inflate(R.layout.prompt_dialog_layout, parent, false);

        final EditText input = view.findViewById(R.id.input);
        builder.setView(view);

        builder.setMessage("Ingrese un comentario:");

        builder.setPositiveButton("Cambiar estado", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                final ProgressDialog dialog = ProgressDialog.show(GuiaActivity.this, "",
                        "Enviando. Por favor espere...", true);
                dialog.show();
                // The comment is read when the button is pressed, not when the dialog opens.
                TelsarelApp.getInstance().getGuiasService().changeGuiaStatus(guia.id, status, input.getText().toString(), new BaseCallback<Object>(GuiaActivity.this) {
                    @Override
                    public void onSuccess(Object o) {
                        dialog.dismiss();
                        // The detail page takes the new status locally and the journal is
                        // reloaded, so both show the change without refetching the guía.
                        GuiaActivity.this.guiaFragment.setStatus(status);
                        GuiaActivity.this.journalFragment.reload();
                    }

                    @Override
                    public void onFailure(String error, Throwable throwable) {
                        // The base callback handles reporting the error; afterwards the progress
                        // dialog is closed so the screen is usable again.
                        super.onFailure(error, throwable);
                        dialog.dismiss();
                    }
                });
            }
        });

        // A null listener simply closes the dialog, and no request is sent.
        builder.setNegativeButton("Cancelar", null);
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        this.journalFragment.reload();

        // 108 is the request code used by onCount.
        if (requestCode == 108) {


            this.journalFragment.reload();
            return;
        }
    }

    /**
     * Starts counting for this guía; CountActivity sees a non-zero invoiceId and opens its tabs
     * directly.
     */
    public void onCount(int id) {
        Intent intent = new Intent(this, CountActivity.class);
        intent.putExtra("invoiceId", id);
        this.startActivityForResult(intent, 108);
    }


}
