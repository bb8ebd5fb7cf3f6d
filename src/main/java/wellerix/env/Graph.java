/*
 * Builds a flow network that decides which new links to add between two sets of instances so that
 * each instance gets a near-equal share, then searches for a feasible flow. init creates a source
 * and a sink, one node per instance, bounded edges from the source to left instances and from
 * right instances to the sink, and a unit edge for each left–right pair not yet linked.
 * findFeasible pushes one unit at a time along paths found by findPathRecursive, and the shared
 * floor flag switches which capacity both of them use. isFlow then reports which pairs received
 * flow. init must run first, since it replaces nodes and edges.
 */
package wellerix.env;

import wellerix.data.Instance;
import wellerix.data.Link;

import java.util.ArrayList;

public class Graph {

    /**
     * For the source, req counts the units still to push and drops by one per path; an inner
     * node's req goes down once and up once per path, so it ends where it started.
     */
    class Node {

        int req; //requirement
        Instance rep;
        ArrayList<Edge> out;

        public Node(Instance instance, int requirement) {
            rep = instance;
            req = requirement;
            out = new ArrayList();
        }
    }

    /**
     * Each forward edge has a back edge with both caps 0 whose flow is kept at the negative of the
     * forward flow. The back edge therefore becomes usable only after flow went forward, which
     * lets a later path undo it.
     */
    class Edge {

        int weight;
        int flow;
        int mincap;
        int maxcap;
        Node from;
        Node to;
        Edge back;

        public Edge(Node fromNode, Node toNode, int w, int min, int max) {
            from = fromNode;
            to = toNode;
            weight = w;
            flow = 0;
            mincap = min;
            maxcap = max;
        }
    }
    protected ArrayList<Node> nodes;
    protected ArrayList<Edge> edges;
    protected Node source;
    protected Node sink;
    /** True while findFeasible fills the instances up to their mincap. */
    protected boolean floor;

    public void init(int total, ArrayList<Instance> left, ArrayList<Instance> right, ArrayList<Link> links) {
        nodes = new ArrayList();
        edges = new ArrayList();
        int all = total;
        // Existing links already count towards the total: with total 6 and 2 links, source and
        // sink start with req 4, so findFeasible pushes 4 units.
        total -= links.size();
        source = new Node(null, total);
        sink = new Node(null, total);
        nodes.add(source);
        nodes.add(sink);

        for (Instance instance : left) {
            Node node;
            nodes.add(node = new Node(instance, 0));
            Edge edge;
            // Spreads the whole total evenly: min is the floor and max the ceiling, each less the
            // links the instance holds already. Example: 6 over 2 left nodes, one of them linked
            // once, gives min and max 2 and 3.
            int held = countLinks(links, instance);
            // Integer division floors the minimum and rounds the maximum up: total 7 over 2 left
            // instances with no links gives min 3 and max 4. The division only runs inside the
            // loop, so an empty list never divides by zero.
            edges.add(edge = new Edge(source, node, 1, all / left.size() - held, (all + left.size() - 1) / left.size() - held));
            source.out.add(edge);
            // The back edge goes into the node's out list but not into edges, so edges holds
            // forward edges only.
            edge.back = new Edge(node, source, 0, 0, 0);
            edge.back.back = edge;
            node.out.add(edge.back);
        }
        for (Instance instance : right) {
            Node node;
            nodes.add(node = new Node(instance, 0));
            Edge edge;
            int held = countLinks(links, instance);
            edges.add(edge = new Edge(node, sink, 1, all / right.size() - held, (all + right.size() - 1) / right.size() - held));
            node.out.add(edge);
            edge.back = new Edge(sink, node, 0, 0, 0);
            edge.back.back = edge;
            sink.out.add(edge.back);
        }
        for (Instance leftInstance : left) {
            for (Instance rightInstance : right) {
                // Pairs already linked, in either order, get no edge, so no path can add a second
                // link between them.
                if (!this.exisiting(links, leftInstance, rightInstance)) {
                    Edge edge;
                    // At most one unit, meaning one new link, per pair; pair edges touch neither
                    // source nor sink, so their mincap never acts as a cap.
                    edges.add(edge = new Edge(this.getNode(leftInstance), this.getNode(rightInstance), 1, 0, 1));
                    this.getNode(leftInstance).out.add(edge);
                    edge.back = new Edge(this.getNode(rightInstance), this.getNode(leftInstance), 0, 0, 0);
                    edge.back.back = edge;
                    this.getNode(rightInstance).out.add(edge.back);
                }
            }
        }
        for(Edge edge : edges)
            System.out.println(edge.mincap+" "+edge.maxcap);
    }

    /**
     * Compares instances by identity, in both orders.
     */
    boolean exisiting(ArrayList<Link> linkList, Instance left, Instance right) {
        for (Link link : linkList) {
            if (link.getLeft() == left && link.getRight() == right) {
                return true;
            }
            if (link.getLeft() == right && link.getRight() == left) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts by identity every link with the instance at either end.
     */
    int countLinks(ArrayList<Link> linkList, Instance instance) {
        int cnt = 0;
        for (Link link : linkList) {
            if (link.getLeft() == instance || link.getRight() == instance) {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * Linear search that returns null when no node matches; source and sink have a null rep.
     */
    Node getNode(Instance instance) {
        for (Node node : this.nodes) {
            if (node.rep == instance) {
                return node;
            }
        }
        return null;
    }
    
    Edge getEdgeForInstances(Instance from, Instance to) {
        for(Edge edge : this.edges) {
            if(edge.from.rep == from && edge.to.rep == to) {
                return edge;
            }
        }
        return null;
    }
    
        /**
         * Only forward edges are searched, so a pair given right to left finds no edge and yields
         * false, as does a pair that was already linked.
         */
        public boolean isFlow(Instance from, Instance to) {
        Edge edge = getEdgeForInstances(from, to);
        if(edge != null) {
            if(edge.flow != 0)
                return true;
            else
                return false;      
        }
        return false;
    }

    public boolean findFeasible() {
        // Each pass pushes exactly one unit along an augmenting path. The first passes fill the
        // source and sink edges only up to their mincap, so every instance gets its floor before
        // early ones are saturated; then up to maxcap. Returns false as soon as no path with spare
        // capacity remains.
        floor = true;
        // If existing links already reach the total, req is not positive and true is returned
        // without pushing anything.
        while (this.source.req > 0) {
            ArrayList<Edge> path = this.findPath(this.source, sink);
            // A failed search in floor mode is not final: once floor is false, source and sink
            // edges may rise to maxcap, and the loop retries; floor then stays false for the rest.
            if (path == null && floor) {
                floor = false;
                continue;
            }
            if (path == null) {
                return false;
            }
            for (Edge edge : path) {
                edge.flow++;
                edge.from.req--;
                edge.to.req++;
                edge.back.flow--;
            }
        }
        return true;
    }

    ArrayList<Edge> findPath(Node from, Node to) {
        return findPathRecursive(from, to, new ArrayList<Node>(), new ArrayList<Edge>());
    }

    ArrayList<Edge> findPathRecursive(Node cur, Node dest, ArrayList<Node> visited, ArrayList<Edge> path) {
        visited.add(cur);
        if (cur == dest) {
            return path;
        }
        for (Edge edge : cur.out) {
            // In floor mode, edges at the source or sink stop at mincap, and every other edge
            // stops at maxcap. A back edge with flow -1 passes, since -1 + 1 <= 0.
            if (!visited.contains(edge.to) && edge.flow + 1 <= (floor && (edge.from == source || edge.to == sink) ? edge.mincap : edge.maxcap)) {
                path.add(edge);
                ArrayList<Edge> ret;
                if ((ret = this.findPathRecursive(edge.to, dest, visited, path)) != null) {
                    return ret;
                }
                // Nodes stay in visited after backtracking, so each is entered at most once per
                // search. The result is some path, not necessarily the shortest, listed from
                // source to sink.
                path.remove(edge);
            }
        }
        return null;
    }
}
