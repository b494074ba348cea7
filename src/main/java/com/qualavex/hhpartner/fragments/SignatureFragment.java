/*
 * Collects two signatures, a customer's and a driver's, on one LinePathView pad. Two buttons
 * switch which page is active, and each switch saves the page being left to customer.png or
 * driver.png in the app's files directory. The OK button saves the active page, writes scaled and
 * rotated copies of both images, and hands their paths with the token and request id to
 * SignatureUploadRequest; the reply comes back through the JsonObjectListener methods.
 * currentSigner, customerSaved, driverSaved and hasSignature together decide which file is written
 * and which is loaded back onto the pad.
 */
package com.qualavex.hhpartner.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.SignatureUploadRequest;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.UriListener;
import com.qualavex.hhpartner.utility.LinePathView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureFragment extends Fragment implements JsonObjectListener {

    private String token;
    /**
     * When true, the pad opens on customer.png, and switching to the driver page loads driver.png
     * even if this instance never wrote it.
     */
    private boolean hasSignature;
    /**
     * Stays null when the fragment was created without arguments.
     */
    private Integer requestId;
    /**
     * Set only by a switch to the driver page; the OK handler writes driver.png only when this is
     * true.
     */
    private boolean customerSaved;
    /**
     * driverSaved turns true once driver.png has been written from the pad, and customerSaved
     * turns true once customer.png has.
     */
    private boolean driverSaved = false;
    private UriListener listener;
    private LinePathView signatureView;
    private Button okButton, cancelButton, cleanButton, customerButton, driverButton;
    /**
     * 1 means the customer page is on the pad and 2 the driver page; it starts at 1, matching the
     * customer.png loaded in onCreateView.
     */
    private Integer currentSigner = 1;
    private SignatureUploadRequest uploader;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement UriListener or attaching fails; the reference is the only route
        // for results out of this fragment.
        if (context instanceof UriListener) {
            listener = (UriListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, token stays null and hasSignature false, so the pad starts blank.
        if (getArguments() != null) {
            requestId = getArguments().getInt("RID");
            token = getArguments().getString("TOKEN");
            hasSignature = getArguments().getBoolean("SIGN");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_sign_dialog, container, false);
        signatureView = (LinePathView) rootView.findViewById(R.id.view);
        if (hasSignature) {
            loadSignature("/customer.png");

        }

        customerButton = (Button) rootView.findViewById(R.id.btnCustomer);
        customerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the button of the page already shown does nothing.
                if (currentSigner==1)
                {
                    return;
                }
                // A switch requires ink on the current pad; otherwise a pls_sign toast appears and
                // the page does not change.
                if (signatureView.getTouched()) {
                    try {
                        // The pad still holds the driver page here, so it is written to driver.png
                        // before the page changes.
                        String filePath = getContext().getFilesDir() + "/driver.png";
                        signatureView.save(filePath, true, 10);

                        currentSigner = 1;
                        Drawable active = getResources()
                                .getDrawable(R.drawable.pink_button1);
                        Drawable inactive = getResources()
                                .getDrawable(R.drawable.pink_button);
                        customerButton.setBackground(active);
                        driverButton.setBackground(inactive);

                        driverSaved = true;

                        // The pad is cleared, the saved customer image is drawn back in as its
                        // cached bitmap, and refresh redraws it.
                        signatureView.clear();
                        loadSignature("/customer.png");
                        signatureView.refresh();
                    } catch (Exception e) {
                        // save runs first, so if it throws, currentSigner and the button
                        // backgrounds keep their old values.
                        Toast.makeText(SignatureFragment.this.getContext(),
                                SignatureFragment.this.getString(R.string.sign_error),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(SignatureFragment.this.getContext(), SignatureFragment.this.getString(R.string.pls_sign), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        driverButton = (Button) rootView.findViewById(R.id.btnDriver);
        driverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentSigner==2)
                {
                    return;
                }
                if (signatureView.getTouched()) {

                    try {
                        String filePath = getContext().getFilesDir() + "/customer.png";
                        signatureView.save(filePath, true, 10);

                        currentSigner = 2;
                        customerSaved = true;
                        // pink_button1 now goes to driverButton, marking the driver page as
                        // active.
                        Drawable active = getResources()
                                .getDrawable(R.drawable.pink_button1);
                        Drawable inactive = getResources()
                                .getDrawable(R.drawable.pink_button);
                        customerButton.setBackground(inactive);
                        driverButton.setBackground(active);

                        // The driver page shows driver.png when it was written in this instance or
                        // hasSignature is set; otherwise it starts blank.
                        if (driverSaved) {
                            signatureView.clear();
                            loadSignature("/driver.png");
                            signatureView.refresh();
                        } else if (hasSignature) {
                            signatureView.clear();
                            loadSignature("/driver.png");
                            signatureView.refresh();
                        } else {
                            signatureView.clear();
                        }

                    } catch (Exception e) {
                        Toast.makeText(SignatureFragment.this.getContext(),
                                SignatureFragment.this.getString(R.string.sign_error),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(SignatureFragment.this.getContext(), SignatureFragment.this.getString(R.string.pls_sign), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });


        cancelButton = (Button) rootView.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only reports action=2 to the host; no file is touched.
                dispatchAction(Uri.parse("qualavex.com://SignatureDialogFragment?action=2"));
            }
        });

        cleanButton = (Button) rootView.findViewById(R.id.buttonClean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing affects only the pad; customer.png and driver.png written earlier stay
                // on disk.
                signatureView.clear();
            }
        });

        okButton = (Button) rootView.findViewById(R.id.buttonOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (signatureView.getTouched()) {
                    try {
                        // The active page is written here: the driver page only after
                        // customer.png has been saved by a switch, the customer page always.
                        if (customerSaved && currentSigner == 2) {
                            String filePath2 = getContext().getFilesDir() + "/driver.png";
                            signatureView.save(filePath2, true, 10);
                        } else if (currentSigner == 1) {
                            String filePath1 = getContext().getFilesDir() + "/customer.png";
                            signatureView.save(filePath1, true, 10);
                        }

                        // saveRotatedBitmap throws when its source is missing, so upload needs
                        // both files. Example: the customer signs and taps OK without ever
                        // switching, and driver.png does not exist; the first call succeeds, the
                        // second throws, a sign_error toast shows and nothing is uploaded.
                        saveRotatedBitmap(getContext().getFilesDir() + "/customer.png", getContext().getFilesDir() + "/newcustomer.png");

                        saveRotatedBitmap(getContext().getFilesDir() + "/driver.png", getContext().getFilesDir() + "/newdriver.png");

                        // The fragment is passed as the JsonObjectListener, so the server reply
                        // arrives in onObjectLoaded or onObjectUpdated.
                        uploader = new SignatureUploadRequest(SignatureFragment.this,
                                token,
                                requestId,
                                getContext().getFilesDir() + "/newcustomer.png",
                                getContext().getFilesDir() + "/newdriver.png");

                        try {
                            uploader.uploadSignatures();
                        } catch (JSONException ex) {
                            throw ex;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(SignatureFragment.this.getContext(),
                                SignatureFragment.this.getString(R.string.sign_error),
                                Toast.LENGTH_SHORT)
                                .show();

                    }
                } else {
                    Toast.makeText(SignatureFragment.this.getContext(), SignatureFragment.this.getString(R.string.pls_sign), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * URIs are dropped silently after onDetach has cleared the listener.
     */
    public void dispatchAction(Uri uri) {
        if (listener != null) {
            listener.onUriReceived(uri);
        }
    }

    /**
     * requestId must be non-null, since putInt unboxes it to int.
     */
    public static SignatureFragment newInstance(Integer requestId, String token, boolean hasSignature) {
        SignatureFragment fragment = new SignatureFragment();
        Bundle args = new Bundle();
        args.putInt("RID", requestId);
        args.putString("TOKEN", token);
        args.putBoolean("SIGN", hasSignature);
        fragment.setArguments(args);
        return fragment;
    }


    private void loadSignature(String fileName) {
        try {
            // decodeFile yields null for a missing or undecodable file, and that null is handed to
            // the pad as it is.
            Bitmap bitmap = BitmapFactory.decodeFile(getContext().getFilesDir() + fileName);
            signatureView.setCachebBitmap(bitmap);

        } catch (Exception ex) {
            Log.d("Signature", "onCreateView: " + ex.getMessage());
        }
    }


    /**
     * Writes to newPath a copy of the image at path, scaled by 0.6 and turned a quarter turn
     * counter-clockwise, as PNG; it throws when path does not exist or when reading or writing
     * fails.
     */
    public void saveRotatedBitmap(String path, String newPath) throws Exception {
        File checkFile = new File(path);
        if (!checkFile.exists()) {
            System.err.println("getBitmapFromPath: file not exists");
            throw new Exception("getBitmapFromPath: file not exists");
        }

        int len = 1024 * 1024; //1M
        byte[] buffer = new byte[len];
        try {
            FileInputStream inputStream = new FileInputStream(path);
            // A single read call fills at most 1 MiB of the buffer, and decoding uses exactly the
            // count it returns.
            int datasize = inputStream.read(buffer, 0, len);
            inputStream.close();

            Bitmap bm = BitmapFactory.decodeByteArray(buffer, 0, datasize);
            // When decoding fails, only log lines are printed and no exception is thrown, so any
            // file already at newPath stays unchanged.
            if (bm == null) {
                System.out.println("len= " + datasize);
                System.err.println("path: " + path + "  could not be decode!!!");
            } else {
                Matrix matrix = new Matrix();
                matrix.postScale(0.6f, 0.6f); // 长和宽放大缩小的比例
                matrix.postRotate(-90);  // 270 / -90           向左边旋转90度
                // Example: a 1000 by 400 bitmap scales to 600 by 240, and the rotation turns it to
                // 240 by 600.
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] savebuffer = baos.toByteArray();
                if (savebuffer != null) {
                    File f = new File(newPath);
                    // Any earlier file at newPath is removed before the new bytes are written.
                    if (f.exists()) {
                        f.delete();
                    }
                    OutputStream outputStream = new FileOutputStream(f);
                    outputStream.write(savebuffer);
                    outputStream.close();
                }
            }
        } catch (Exception ex) {

            ex.printStackTrace();
            // Only the message is carried over; the original exception type and stack are lost to
            // the caller.
            throw new Exception(ex.getMessage());
        }
    }


    @Override
    public void onObjectLoaded(JSONObject object) {
        if (object != null) {
            // Only a reply with a customer_signature key reports action=1 to the host; other
            // non-null replies are ignored, and any exception in that step is swallowed.
            if (object.has("customer_signature")) {
                try {
                    dispatchAction(Uri.parse("qualavex.com://SignatureDialogFragment?action=1"));
                    Log.d("customer_signature-----", "onSuccess: " + object.getString("customer_signature"));
                } catch (Exception ex) {
                }

            }
        } else {
            Toast.makeText(getContext(), "error~", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onObjectUpdated(JSONObject object) {
        // Every update callback is treated as a failure and shown as a toast.
        Toast.makeText(getContext(), "error~", Toast.LENGTH_SHORT).show();
    }

}
