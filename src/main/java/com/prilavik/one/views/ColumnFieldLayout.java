/*
 * Builds a column of rows of cells from a LayoutContainer model by nesting three LinearLayouts.
 * The column stacks WeightedRowFieldLayout rows vertically, each row spreads its RowFieldLayout
 * cells sideways by weight, and each cell stacks its child controls vertically. Each level's
 * initializeControl creates its child views from their models and passes down the same
 * application, view model, scope, action executor and metrics. When a level becomes visible it
 * pushes its view model into its children. The row level also recomputes which cells are shown,
 * rescales the visible ones against the remaining weight sum, and gives the first and last visible
 * cells their outer side margins.
 */
package com.prilavik.one.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Rational;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prilavik.one.actions.ActionExecutor;
import com.prilavik.one.app.CloudApplication;
import com.prilavik.one.app.ViewModel;
import com.prilavik.one.controls.BaseComponent;
import com.prilavik.one.controls.LayoutContainer;
import com.prilavik.one.controls.LayoutRow;
import com.prilavik.one.controls.RowControl;
import com.prilavik.one.dimens.LayoutDimens;
import com.prilavik.one.metrics.Metrics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@SuppressLint("ViewConstructor")
public class ColumnFieldLayout extends AppFieldLayout<LayoutContainer> {

    /**
     * Vertical cell inside a weighted row; edgeCells holds the children flagged for edge margins,
     * and leftEdgeCell and rightEdgeCell remember which child currently carries a left or right
     * margin so that clearEdgeMargins can undo it.
     */
    public static class RowFieldLayout extends AppFieldLayout<RowControl> {
        private List<View> cells;
        private Set<View> edgeCells;

        private View leftEdgeCell;
        private View rightEdgeCell;

        private ActionExecutor resourceProvider;
        private FullScreenWebControl parentScope;

        private Metrics.MetricsId metrics;

        public RowFieldLayout(Context context,
                              CloudApplication application,
                              RowControl control,
                              ViewModel viewModel,
                              Metrics.MetricsId metrics,
                              FullScreenWebControl scope,
                              ActionExecutor provider) {
            super(context, application, control, viewModel, metrics);

            this.metrics = metrics;
            parentScope = scope;
            resourceProvider = provider;
        }

        /**
         * The parent row subtracts this value from its weight sum while the cell is GONE and adds
         * it back when the cell reappears.
         */
        public int getWeight() {
            return getOneControl().getWeight();
        }

        /**
         * Rescales every AppFieldLayout child to this cell's share of the visible weight, e.g.
         * weight 1 against a total of 4 gives 0.25; a GONE cell is skipped, so its children keep
         * their last scale.
         */
        void applyWeight(float totalWeight) {
            boolean visible = (getVisibility() != View.GONE);

            if (visible) {
                float scale = getWeight() / totalWeight;

                for (View view : cells) {
                    if (view instanceof AppFieldLayout) {
                        ((AppFieldLayout<?>) view).onScaleChanged(scale);
                    }
                }
            }
        }

        /**
         * Puts controlSpace on the left (or right) side of every flagged child collected by
         * createCellParams and remembers that child for clearEdgeMargins; the parent row calls
         * this only on its first and last visible cells, so a lone visible cell gets both calls.
         */
        void markEdges(boolean left) {
            for (View cellView : edgeCells) {
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams)cellView.getLayoutParams();
                View edgeCell;

                if (left) {
                    params.leftMargin = LayoutDimens.controlSpace;
                    edgeCell = leftEdgeCell = cellView;
                }
                else {
                    params.rightMargin = LayoutDimens.controlSpace;
                    edgeCell = rightEdgeCell = cellView;
                }

                edgeCell.setLayoutParams(params);
            }
        }

        /**
         * Sets the margins applied by markEdges back to zero and forgets the remembered cells, so
         * each layout pass starts from bare flagged cells; the parent row calls this on every cell
         * before marking the new edges.
         */
        void clearEdgeMargins() {
            if (leftEdgeCell != null) {
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) leftEdgeCell.getLayoutParams();

                params.leftMargin = 0;
                leftEdgeCell.setLayoutParams(params);

                leftEdgeCell = null;
            }

            if (rightEdgeCell != null) {
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) rightEdgeCell.getLayoutParams();

                params.rightMargin = 0;
                rightEdgeCell.setLayoutParams(params);

                rightEdgeCell = null;
            }
        }

        /**
         * Gives each child full width and controlSpace on all four sides, but flagged children get
         * no side margins and are collected into edgeCells, so edgeCells must exist before this
         * runs.
         */
        protected ViewGroup.LayoutParams createCellParams(View cellView) {
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = LayoutDimens.controlSpace;

            // flagged cells start without side margins; markEdges() restores them on the outer edges
            if ((cellView instanceof AppFieldLayout) && ((AppFieldLayout)cellView).hasFlag(1)) {
                margin = 0;

                edgeCells.add(cellView);
            }

            params.setMargins(margin, LayoutDimens.controlSpace, margin, LayoutDimens.controlSpace);

            return params;
        }

        @Override
        protected void initializeControl() {
            List<BaseComponent<?>> models;

            setOrientation(LinearLayout.VERTICAL);

            // Vertical alignment maps to gravity, and Top is the fallback for any value other than
            // Bottom or Center.
            switch (getOneControl().getVerticalAlignment())
            {
                case Bottom: {
                    setGravity(Gravity.BOTTOM);
                    break;
                }
                case Center: {
                    setGravity(Gravity.CENTER_VERTICAL);
                    break;
                }
                default: {
                    setGravity(Gravity.TOP);
                    break;
                }
            }

            // cells keeps creation order, which matches the order in which the children are added
            // to this layout.
            cells = new ArrayList<>((models = getOneControl().getControls()).size());
            edgeCells = new HashSet<>();

            int count = models.size();

            for (int i = 0; i < count; ++i) {
                View cellView = models.get(i).createView(getContext(),
                        getCloudApplication(),
                        getViewModel(),
                        parentScope,
                        resourceProvider,
                        metrics);

                addView(cellView, createCellParams(cellView));

                if (cellView instanceof AppFieldLayout) {
                    AppFieldLayout<?> fieldView = (AppFieldLayout<?>) cellView;

                    fieldView.setTouchListener(getTouchListener());
                    // The starting scale is this cell's weight over the full weight of the parent
                    // LayoutRow, e.g. 1 of 3 gives about 0.33, before any sibling is hidden; the
                    // cast requires the model's parent to be a LayoutRow.
                    fieldView.onScaleChanged(((float) getWeight())
                            / ((LayoutRow) getOneControl().getParent()).getWeight());
                }

                cells.add(cellView);
            }
        }

        @Override
        protected void onBecameVisible() {
            // The metrics callback is created before the update and run after it, even when the
            // cell is not VISIBLE and no child is updated.
            Function0<Unit> mapScope = createMetricsCallback();
            boolean visible = (getVisibility() == View.VISIBLE);

            if (visible) {
                for (View view : cells) {
                    if (view instanceof AppFieldLayout) {
                        ((AppFieldLayout<?>) view).setViewModel(getViewModel());
                    }
                }
            }

            runCallback(mapScope);
        }
    }

    /**
     * Horizontal row that spreads RowFieldLayout cells by weight. Its weight sum starts at the
     * LayoutRow's weight and drops while cells are GONE, and layoutCells reapplies scales and edge
     * margins whenever visibility changes.
     */
    public static class WeightedRowFieldLayout extends AppFieldLayout<LayoutRow> {
        /**
         * Under Flexible distribution, a cell holding a flexible control takes 2 of every 3 parts
         * of the row width.
         */
        private static final Rational FLEXIBLE_RATIO = new Rational(2, 3);

        private List<RowFieldLayout> cells;
        // cells that are currently GONE and therefore left out of the weight sum
        private Set<RowFieldLayout> edgeCells;

        /**
         * First visible cell found by the last layoutCells pass, or null when no cell is visible.
         */
        protected RowFieldLayout leftEdgeCell;

        private ActionExecutor resourceProvider;
        private FullScreenWebControl parentScope;

        private Metrics.MetricsId metrics;

        public WeightedRowFieldLayout(Context context,
                                      CloudApplication application,
                                      LayoutRow control,
                                      ViewModel viewModel,
                                      Metrics.MetricsId metrics,
                                      FullScreenWebControl scope,
                                      ActionExecutor provider) {
            super(context, application, control, viewModel, metrics);

            this.metrics = metrics;
            parentScope = scope;
            resourceProvider = provider;
        }

        /**
         * By default width is 0 and the cell's weight sets its share. Under Flexible distribution,
         * a non-spacer cell with a flexible control overrides the row's weight sum: with rowWeight
         * 4 the sum becomes 12 and the cell weight becomes 8, giving it two thirds. A non-spacer
         * cell without one wraps its content but keeps its weight for leftover space, and spacers
         * keep the default.
         */
        private LinearLayout.LayoutParams createChildParams(RowControl cell,
                                                            boolean flexible,
                                                            int rowWeight) {
            int weight = cell.getWeight();
            int width = 0;

            if (flexible && !cell.getSpacer()) {
                if (cell.getHasFlexibleControl()) {
                    setWeightSum(FLEXIBLE_RATIO.getDenominator() * rowWeight);
                    weight = FLEXIBLE_RATIO.getNumerator() * rowWeight;
                }
                else {
                    width = LayoutParams.WRAP_CONTENT;
                }
            }

            return new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT, weight);
        }

        /**
         * A change exists only when visibility and set membership agree. A visible cell still
         * listed as hidden is removed and its weight added back; a GONE cell not yet listed is
         * added and its weight subtracted, e.g. sum 6 becomes 4 when a weight-2 cell hides.
         * Returns whether anything changed.
         */
        private boolean updateCellVisibility(RowFieldLayout cellView) {
            boolean changed = false;
            boolean visible = (cellView.getVisibility() != View.GONE);

            if (visible == edgeCells.contains(cellView)) {
                if (visible) {
                    edgeCells.remove(cellView);
                    setWeightSum(getWeightSum() + cellView.getWeight());
                }
                else {
                    edgeCells.add(cellView);
                    setWeightSum(getWeightSum() - cellView.getWeight());
                }

                changed = true;
            }

            return changed;
        }

        /**
         * The order matters. Visibility and the weight sum are updated first, scales are then
         * recomputed from the new sum, and edge margins move last so they follow the final set of
         * visible cells. The first two steps run only while the row itself is VISIBLE, but edge
         * marking runs whenever at least one cell is not hidden.
         */
        protected void layoutCells(boolean withMetrics) {
            Function0 mapScope = withMetrics ? createMetricsCallback() : null;
            boolean anyChanged = false;
            boolean visible = (getVisibility() == View.VISIBLE);
            RowFieldLayout rightCellView = null;

            if (visible) {
                for (RowFieldLayout view : cells) {
                    // The view model is set before visibility is read, so the check sees the
                    // cell's state after binding.
                    view.setViewModel(getViewModel());
                    anyChanged |= updateCellVisibility(view);
                }
            }

            if (anyChanged) {
                for (RowFieldLayout cellView : cells) {
                    // Every cell is given the new sum, but applyWeight itself skips GONE cells.
                    cellView.applyWeight(getWeightSum());
                }

                invalidate();
            }

            // This block is skipped when every cell is hidden or the row has no cells.
            if (edgeCells.size() < cells.size()) {
                leftEdgeCell = null;

                // Every cell's old margins are cleared, then the first and last cells not in
                // edgeCells become the new edges; with one visible cell, both edges are that cell.
                for (RowFieldLayout cellView : cells) {
                    cellView.clearEdgeMargins();

                    if (!edgeCells.contains(cellView)) {
                        leftEdgeCell = leftEdgeCell == null ? cellView : leftEdgeCell;
                        rightCellView = cellView;
                    }
                }

                if (leftEdgeCell != null) {
                    leftEdgeCell.markEdges(true);
                }
                if (rightCellView != null) {
                    rightCellView.markEdges(false);
                }
            }

            if (withMetrics) {
                runCallback(mapScope);
            }
        }

        @Override
        protected void initializeControl() {
            List<RowControl> controls;
            int rowWeight = getOneControl().getWeight();

            // The weight sum starts at the row's own weight; createChildParams may replace it for
            // flexible cells.
            setWeightSum(rowWeight);

            controls = getOneControl().getCells();

            cells = new ArrayList<>(controls.size());
            edgeCells = new HashSet<>();

            for (int i = 0; i < controls.size(); ++i) {
                RowControl control = controls.get(i);

                // createView is expected to return a RowFieldLayout; the raw List add skips that
                // check, so any other type would fail only when cells is iterated.
                AppFieldLayout<?> cellView = control.createView(getContext(),
                        getCloudApplication(),
                        getViewModel(),
                        parentScope,
                        resourceProvider,
                        metrics);

                cellView.setTouchListener(getTouchListener());
                addView(cellView, createChildParams(control,
                        getOneControl().getDistribution() == LayoutRow.Distribution.Flexible,
                        rowWeight));

                ((List) cells).add(cellView);
            }
        }

        @Override
        protected void onBecameVisible() {
            // Recomputes visibility, weights and edge margins, with the metrics callback created
            // before and run after.
            layoutCells(true);
        }
    }

    private ActionExecutor resourceProvider;
    private FullScreenWebControl parentScope;
    private List<WeightedRowFieldLayout> rows;
    private Metrics.MetricsId metrics;

    public ColumnFieldLayout(Context context,
                             CloudApplication application,
                             LayoutContainer control,
                             ViewModel viewModel,
                             Metrics.MetricsId metrics,
                             FullScreenWebControl scope,
                             ActionExecutor provider) {
        super(context, application, control, viewModel, metrics);

        int space = LayoutDimens.controlSpace;
        // Negative padding lets children reach controlSpace past each side of the column,
        // counterbalancing the controlSpace margins that cells inside the rows put on their outer
        // edges.
        setPadding(-space, -space, -space, -space);

        this.metrics = metrics;

        parentScope = scope;
        resourceProvider = provider;
    }

    private ViewGroup.LayoutParams getRowParams() {
        return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initializeControl() {
        setOrientation(LinearLayout.VERTICAL);

        List<LayoutRow> serverRows = getOneControl().getRows();
        rows = new ArrayList<>(serverRows.size());

        for (LayoutRow control : serverRows) {
            // Each LayoutRow model is expected to create a WeightedRowFieldLayout; the raw List
            // add skips that check, so any other type would fail only when onBecameVisible
            // iterates rows.
            AppFieldLayout<?> rowView = control.createView(getContext(),
                    getCloudApplication(),
                    getViewModel(),
                    parentScope,
                    resourceProvider,
                    metrics);

            rowView.setTouchListener(getTouchListener());
            addView(rowView, getRowParams());
            ((List) rows).add(rowView);
        }
    }

    @Override
    protected void onBecameVisible() {
        Function0<Unit> callback = createMetricsCallback();

        // rows is null until initializeControl has run; the view model goes to every row whatever
        // the column's own visibility.
        if (rows != null) {
            for (WeightedRowFieldLayout row : rows) {
                ViewModel model = getViewModel();

                row.setViewModel(model);
            }
        }

        runCallback(callback);
    }
}
